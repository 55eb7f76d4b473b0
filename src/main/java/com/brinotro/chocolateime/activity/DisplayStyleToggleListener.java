package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class DisplayStyleToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    DisplayStyleToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checked = this.activity.emojiStyleLeftCheck.isChecked();
        // This box pairs with emojiStyleRightCheck. Only an unchecked box reacts, and choosing
        // this one stores display style true.
        if (!this.activity.checked) {
            this.activity.emojiStyleLeftCheck.setChecked(!this.activity.checked);
            this.activity.emojiStyleRightCheck.setChecked(this.activity.checked);
            AppSettings.setDisplayStyle(true);
        }
    }
}
