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
        this.activity.checked = this.activity.letterCapBox.isChecked();
        // Only an unchecked box reacts, so letterCapBox and letterCapPairBox stay mutually
        // exclusive like radio buttons.
        if (!this.activity.checked) {
            this.activity.letterCapBox.setChecked(!this.activity.checked);
            this.activity.letterCapPairBox.setChecked(this.activity.checked);
            // checked is false here, so choosing letterCapBox stores false.
            AppSettings.setLetterCapitalSetting(this.activity.checked);
            this.activity.refreshState(2);
        }
    }
}
