/*
 * Theme manager callback that refreshes the cloud input summary on the settings screen once the
 * user confirms.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.view.ThemeManager;

class InputSettingsCallback implements ThemeManager.Callback {
    final InputSettingsActivity activity;

    InputSettingsCallback(InputSettingsActivity activity) {
        this.activity = activity;
    }

    public void onConfirm() {
        this.activity.updateCloudInputSummary();
    }
}
