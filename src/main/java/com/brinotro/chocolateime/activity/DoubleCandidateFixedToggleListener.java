package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class DoubleCandidateFixedToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    DoubleCandidateFixedToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // markRegionChanged(3) runs on every click, even when the box is already checked and nothing
        // else changes.
        this.activity.markRegionChanged(3);
        this.activity.checked = this.activity.doubleCandidateFixedCheck.isChecked();
        // This forms a radio pair with doubleCandidateFloatingCheck. Choosing this box stores fixed
        // mode true and unchecks the other.
        if (!this.activity.checked) {
            AppSettings.setDoubleCandidateFixedMode(!this.activity.checked);
            this.activity.doubleCandidateFixedCheck.setChecked(!this.activity.checked);
            this.activity.doubleCandidateFloatingCheck.setChecked(this.activity.checked);
            this.activity.markRegionChanged(3);
        }
    }
}
