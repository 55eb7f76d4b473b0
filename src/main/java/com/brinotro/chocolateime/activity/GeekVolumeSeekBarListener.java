/*
 * Seek bar listener for the night mode black value. Positions near 40 snap to 40 and store 60,
 * while other positions store 100 minus the position. Every change marks region 1 as changed.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;

class GeekVolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekVolumeSeekBarListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
        this.activity = geekModeSpecialSettingsActivity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.seekBarStyler.scheduleDismiss();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // While the static settingsChanged flag is set, every change also turns night mode on.
        if (GeekModeSpecialSettingsActivity.settingsChanged) {
            AppSettings.setNightMode(true);
        }
        this.activity.seekBarStyler.dismissPopup();
        // The snap band around 40 is 2 in portrait and 1 otherwise. In portrait, positions 38 to
        // 42 snap, and in landscape only 39 to 41 do.
        int delta = 2;
        if (!UiUtils.isPortrait(this.activity.activityContext)) {
            delta = 1;
        }
        if (progress > 40 + delta || progress < 40 - delta) {
            // For example, position 70 stores 30 and position 10 stores 90.
            AppSettings.setNightModeBlackValue(100 - progress);
            this.activity.seekBarStyler.applyNormalStyle(this.activity.nightBlackSeekBar);
        } else {
            if (UiUtils.getSdkVersion() >= 11) {
                // Moving the bar to 40 inside this callback fires it again with 40, which takes
                // this same branch and does not move the bar again. Below SDK 11 the thumb stays
                // where it is, but 60 is still stored.
                this.activity.nightBlackSeekBar.setProgress(40);
            }
            // 60 is 100 minus 40, the same mapping as the other branch.
            AppSettings.setNightModeBlackValue(60);
            this.activity.seekBarStyler.showDefaultPopup(this.activity.nightBlackSeekBar, 40);
            this.activity.seekBarStyler.applyDefaultStyle(this.activity.nightBlackSeekBar);
        }
        this.activity.markRegionChanged(1);
    }
}
