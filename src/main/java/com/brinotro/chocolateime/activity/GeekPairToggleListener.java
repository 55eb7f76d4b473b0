package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekPairToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekPairToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checked = this.activity.letterLeftCheck.isChecked();
        // Only an unchecked box reacts, so letterLeftCheck and letterRightCheck stay mutually
        // exclusive like radio buttons.
        if (!this.activity.checked) {
            this.activity.letterLeftCheck.setChecked(!this.activity.checked);
            this.activity.letterRightCheck.setChecked(this.activity.checked);
            // checked is false here, so choosing letterLeftCheck stores false.
            AppSettings.setLetterCapitalSetting(this.activity.checked);
            this.activity.markRegionChanged(2);
        }
    }
}
