package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class Hide0KeyToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    Hide0KeyToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The old state is read first. The box and the stored setting both take its inverse, then
        // markRegionChanged(2) runs.
        this.activity.checked = this.activity.hide0KeyItem.isChecked();
        this.activity.hide0KeyItem.setChecked(!this.activity.checked);
        AppSettings.setHide0Key(!this.activity.checked);
        this.activity.markRegionChanged(2);
    }
}
