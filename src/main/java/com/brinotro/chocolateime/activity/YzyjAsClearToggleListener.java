package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class YzyjAsClearToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    YzyjAsClearToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The old state is read first. The box and the stored setting both take its inverse, then
        // markRegionChanged(2) runs.
        this.activity.checked = this.activity.yzyjItem.isChecked();
        this.activity.yzyjItem.setChecked(!this.activity.checked);
        AppSettings.setYzyjAsClear(!this.activity.checked);
        this.activity.markRegionChanged(2);
    }
}
