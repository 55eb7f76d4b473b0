package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

class HandwriteLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HandwriteActivity activity;

    HandwriteLayoutListener(HandwriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.onLayoutReady();
        // activity.layoutListener is unregistered after onLayoutReady, so later layout passes no
        // longer call it.
        activity.contentView.getViewTreeObserver().removeGlobalOnLayoutListener(activity.layoutListener);
    }
}
