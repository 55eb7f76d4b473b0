/*
 * Seek-bar listener for keyboard vibration strength. During a user drag, each progress step
 * switches vibration on or off, plays a sample vibration, stores the level and restyles the bar.
 * The activity's vibrateChanged flag gates all of this: it is raised on touch start and cleared on
 * touch stop. Changes made outside a drag therefore only close the popup.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class SoundVibrateSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SoundSettingActivity activity;

    SoundVibrateSeekListener(SoundSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.volumeHelper.scheduleDismiss();
        this.activity.vibrateChanged = false;
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.vibrateChanged = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Any open popup is closed first on every change, including changes that the flag check
        // below ignores.
        this.activity.volumeHelper.dismissPopup();
        if (this.activity.vibrateChanged) {
            if (progress == 0) {
                AppSettings.setVibrateOn(false);
            } else {
                AppSettings.setVibrateOn(true);
            }
            // progress indexes STRENGTH_LEVELS directly, so the bar's maximum must stay below that
            // array's length. For example, progress 2 vibrates with STRENGTH_LEVELS[2].
            this.activity.vibrator
                    .vibrate(SoundSettingActivity.STRENGTH_LEVELS[progress]);
            AppSettings.setKeyboardVibrate(progress);
            this.activity.vibrateLevel = progress;
            if (progress == 0) {
                this.activity.volumeHelper.applyDefaultStyle(this.activity.vibrateSeekBar);
                this.activity.volumeHelper.showDefaultPopup(this.activity.vibrateSeekBar, progress);
            } else {
                this.activity.volumeHelper.applyNormalStyle(this.activity.vibrateSeekBar);
            }
            this.activity.refreshSummaries();
            
        }
    }
}
