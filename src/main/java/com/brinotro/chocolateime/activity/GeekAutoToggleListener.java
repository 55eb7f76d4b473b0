package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekAutoToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekAutoToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checked = this.activity.systemFontEnRightCheck.isChecked();
        // Only an unchecked box reacts, so it and systemFontEnLeftCheck act as a radio pair. Clicking the
        // checked one changes nothing.
        if (!this.activity.checked) {
            this.activity.systemFontEnRightCheck.setChecked(!this.activity.checked);
            this.activity.systemFontEnLeftCheck.setChecked(this.activity.checked);
            // checked is false here, so true is stored.
            AppSettings.setKeyboardFontEn(!this.activity.checked);
            this.activity.markRegionChanged(2);
        }
    }
}
