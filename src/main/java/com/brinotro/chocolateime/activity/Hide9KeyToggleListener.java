package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class Hide9KeyToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    Hide9KeyToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // The old state is read first. The box and the stored setting both get the flipped value,
        // followed by markRegionChanged(2).
        this.activity.checked = this.activity.hide9KeyItem.isChecked();
        this.activity.hide9KeyItem.setChecked(!this.activity.checked);
        AppSettings.setHide9KeyFastSymbol(!this.activity.checked);
        this.activity.markRegionChanged(2);
    }
}
