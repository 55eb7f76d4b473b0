/*
 * Click handler for doubleCandidateFloatingCheck, which forms a radio pair with
 * doubleCandidateFixedCheck. A click on the unchecked floating box stores fixed mode false,
 * unchecks the fixed box and checks this one. markRegionChanged(3) runs on every click and again
 * after a switch.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class DoubleCandidateFixedPairToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    DoubleCandidateFixedPairToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        this.activity.markRegionChanged(3);
        this.activity.checked = this.activity.doubleCandidateFloatingCheck.isChecked();
        if (!this.activity.checked) {
            // checked is false inside this branch, so choosing the floating box stores fixed mode
            // false.
            AppSettings.setDoubleCandidateFixedMode(this.activity.checked);
            this.activity.doubleCandidateFixedCheck.setChecked(this.activity.checked);
            this.activity.doubleCandidateFloatingCheck.setChecked(!this.activity.checked);
            this.activity.markRegionChanged(3);
        }
    }
}
