package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class DoubleRowToggleListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    DoubleRowToggleListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        // markRegionChanged(3) runs both before and after the change. The state read in between is the
        // value before the click.
        this.activity.markRegionChanged(3);
        this.activity.checked = this.activity.doubleRowCheck.isChecked();
        AppSettings.setDoubleRowCandidateDisplay(!this.activity.checked);
        this.activity.doubleRowCheck.setChecked(!this.activity.checked);
        // The setting, the box and setCandidateEnabled all receive the same flipped value.
        this.activity.setCandidateEnabled(!this.activity.checked);
        this.activity.markRegionChanged(3);
    }
}
