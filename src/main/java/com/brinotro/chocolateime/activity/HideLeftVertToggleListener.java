package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class HideLeftVertToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    HideLeftVertToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The old state is read first. The box and the stored setting both take its inverse, then
        // markRegionChanged(2) runs.
        this.activity.checked = this.activity.hideLeftVertItem.isChecked();
        this.activity.hideLeftVertItem.setChecked(!this.activity.checked);
        AppSettings.setHideLeftVertCandidate(!this.activity.checked);
        this.activity.markRegionChanged(2);
    }
}
