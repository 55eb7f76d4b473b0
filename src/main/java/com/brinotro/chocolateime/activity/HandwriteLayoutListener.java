package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

class HandwriteLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final HandwriteActivity activity;

    HandwriteLayoutListener(HandwriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        activity.applyViewState();
        // activity.layoutListener is unregistered after applyViewState, so later layout passes no
        // longer call it.
        activity.scrollView.getViewTreeObserver().removeGlobalOnLayoutListener(activity.layoutListener);
    }
}
