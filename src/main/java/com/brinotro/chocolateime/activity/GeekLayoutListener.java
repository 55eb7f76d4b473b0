/*
 * One-shot global layout listener for GeekActivity. Once layout is done, it disables the list
 * items if geek mode is off, then removes activity.layoutListener from recoveryButton's observer.
 */
package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

class GeekLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GeekActivity activity;

    GeekLayoutListener(GeekActivity geekActivity) {
        this.activity = geekActivity;
    }

    @Override
    public void onGlobalLayout() {
        if (!GeekActivity.GeekModeConfig.isGeekModeEnabled()) {
            this.activity.setItemsEnabled(false);
        }
        this.activity.recoveryButton.getViewTreeObserver().removeGlobalOnLayoutListener(this.activity.layoutListener);
    }
}
