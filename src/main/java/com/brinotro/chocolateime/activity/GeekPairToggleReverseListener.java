/*
 * Click handler for letterRightCheck, the partner of letterLeftCheck in a radio-style pair for the
 * letter capital setting. A click on an unchecked right box checks it, unchecks the left one,
 * stores true and marks region 2 changed. A click on the checked box does nothing.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekPairToggleReverseListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekPairToggleReverseListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.checked = this.activity.letterRightCheck.isChecked();
        if (!this.activity.checked) {
            this.activity.letterRightCheck.setChecked(!this.activity.checked);
            this.activity.letterLeftCheck.setChecked(this.activity.checked);
            // checked is false here, so choosing letterRightCheck stores true.
            AppSettings.setLetterCapitalSetting(!this.activity.checked);
            this.activity.markRegionChanged(2);
        }
    }
}
