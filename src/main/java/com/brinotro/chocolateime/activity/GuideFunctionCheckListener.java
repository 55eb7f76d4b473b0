/*
 * Toggles the experience-improvement checkbox on click and stores the new state.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class GuideFunctionCheckListener implements View.OnClickListener {

    final GuideFunctionActivity activity;

    GuideFunctionCheckListener(GuideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.wifiCheckBox.setChecked(!activity.wifiCheckBox.isChecked());
        // The value is read back after the toggle, so the stored flag always matches what the box
        // now shows.
        AppSettings.setUserExpImprovePlans(activity.wifiCheckBox.isChecked());
    }
}
