package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

class GeekLayoutCompletionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekLayoutCompletionListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onGlobalLayout() {
        // Views are updated before layoutReady is set, so anything checking the flag sees them
        // finished.
        this.activity.updateLayoutViews();
        this.activity.layoutReady = true;
        this.activity.progressHelper.endUpdate();
        // Unregistering here makes this setup run on the first layout pass only.
        this.activity.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this.activity.layoutListener);
    }
}
