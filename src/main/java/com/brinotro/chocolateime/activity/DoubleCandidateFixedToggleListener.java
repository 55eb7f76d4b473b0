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
        // refreshState(3) runs on every click, even when the box is already checked and nothing
        // else changes.
        this.activity.refreshState(3);
        this.activity.checked = this.activity.doubleCandidateFixedBox.isChecked();
        // This forms a radio pair with doubleCandidateFixedPairBox. Choosing this box stores fixed
        // mode true and unchecks the other.
        if (!this.activity.checked) {
            AppSettings.setDoubleCandidateFixedMode(!this.activity.checked);
            this.activity.doubleCandidateFixedBox.setChecked(!this.activity.checked);
            this.activity.doubleCandidateFixedPairBox.setChecked(this.activity.checked);
            this.activity.refreshState(3);
        }
    }
}
