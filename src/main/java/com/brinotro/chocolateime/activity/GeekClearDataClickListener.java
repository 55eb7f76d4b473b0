/*
 * Click handler that calls UiUtils.toggleSoftInput with the activity context and a null Boolean,
 * then inverts the static settingsChanged flag.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;

class GeekClearDataClickListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekClearDataClickListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onClick(View v) {
        UiUtils.toggleSoftInput((Context) this.activity.activityContext, (Boolean) null);
        // The flag is static, so the inversion is shared by all instances.
        // GeekVolumeSeekBarListener reads this flag to decide whether to turn night mode on.
        GeekModeSpecialSettingsActivity.settingsChanged = !GeekModeSpecialSettingsActivity.settingsChanged;
    }
}
