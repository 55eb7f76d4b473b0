package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekModeSwitchClickListener implements View.OnClickListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeSwitchClickListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // checked keeps the state from before the click, so the switch and the stored cloud
        // setting both get its inverse.
        activity.checked = activity.cloudExpItem.isChecked();
        activity.cloudExpItem.setChecked(!activity.checked);
        AppSettings.setGeekModeCloudExp(!activity.checked);
        activity.markRegionChanged(3);
    }
}
