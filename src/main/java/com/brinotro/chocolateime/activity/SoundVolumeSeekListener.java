/*
 * Seek-bar listener for keypress volume. It acts only while a touch drag is active: volumeChanged
 * is set on touch start and cleared on stop. On each step it turns sound on or off, plays a sample
 * at the new level scaled against the ring stream's maximum, saves the level and restyles the bar.
 * Level 3 gets the default style and popup; every other level gets the normal style.
 */
package com.brinotro.chocolateime.activity;

import android.media.AudioManager;
import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class SoundVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final SoundSettingActivity activity;

    SoundVolumeSeekListener(SoundSettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.activity.volumeChanged = false;
        this.activity.volumeHelper.scheduleDismiss();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        this.activity.volumeChanged = true;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // The popup is closed on every change, including programmatic ones that skip the rest of
        // this method.
        this.activity.volumeHelper.dismissPopup();
        if (this.activity.volumeChanged) {
            if (progress == 0) {
                AppSettings.setSoundOn(false);
            } else {
                AppSettings.setSoundOn(true);
            }
            this.activity.playSound(progress, this.activity.audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_RING));
            AppSettings.setKeyboardVolume(progress);
            this.activity.volumeLevel = progress;
            if (progress == 3) {
                this.activity.volumeHelper.applyDefaultStyle(this.activity.volumeSeekBar);
                this.activity.volumeHelper.showDefaultPopup(this.activity.volumeSeekBar, progress);
            } else {
                this.activity.volumeHelper.applyNormalStyle(this.activity.volumeSeekBar);
            }
            this.activity.refreshSummaries();
        }
    }
}
