/*
 * One-shot global layout listener for GeekModeSpecialSettingsActivity. After a layout pass it sets
 * up the mode items, sets configurationChanged, schedules the popup dismissal and then unregisters
 * activity.layoutListener.
 */
package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

class GeekLayoutCompletionListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekLayoutCompletionListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onGlobalLayout() {
        // Views are updated before configurationChanged is set, so anything checking the flag sees
        // them finished.
        this.activity.setupModeItems();
        this.activity.configurationChanged = true;
        this.activity.seekBarStyler.scheduleDismiss();
        // Without this removal the setup would repeat on every later layout of
        // generalSettingsLayout.
        this.activity.generalSettingsLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this.activity.layoutListener);
    }
}
