package com.brinotro.chocolateime.activity;

import android.view.View;

class GeekResetSettingsListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekResetSettingsListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // Defaults are restored at once. No confirmation dialog is shown from this button.
        this.activity.resetToDefaults();
    }
}
