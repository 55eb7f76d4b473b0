package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.view.SettingDialogs;

/**
 * After the settings dialog is confirmed, refreshes the cloud input summary to show the new value.
 */
class InputSettingsCallback implements SettingDialogs.Callback {
    final InputSettingsActivity activity;

    InputSettingsCallback(InputSettingsActivity activity) {
        this.activity = activity;
    }

    public void onConfirm() {
        this.activity.updateCloudInputSummary();
    }
}
