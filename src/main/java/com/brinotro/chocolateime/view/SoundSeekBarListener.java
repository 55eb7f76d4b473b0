/*
 * Applies the keyboard volume seek bar, but only while the user drags it. soundSeekReady is set on
 * touch start and cleared on touch stop, so progress changes made outside a drag are ignored. Each
 * change saves the on/off state and level, updates the IME if one is attached, plays a preview
 * sound and restyles the bar.
 */
package com.brinotro.chocolateime.view;

import android.media.AudioManager;
import android.media.SoundPool;
import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.SeekBarStyler;

class SoundSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ThemeManager owner;
    final AudioManager audioManager;
    final SoundPool soundPool;
    final SeekBarStyler styler;
    final SeekBar volumeSeekBar;

    SoundSeekBarListener(ThemeManager owner, AudioManager audioManager, SoundPool soundPool, SeekBarStyler styler, SeekBar volumeSeekBar) {
        this.owner = owner;
        this.audioManager = audioManager;
        this.soundPool = soundPool;
        this.styler = styler;
        this.volumeSeekBar = volumeSeekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (owner.soundSeekReady) {
            // Level 0 means sound off; any other level turns sound on.
            if (progress == 0) {
                AppSettings.setSoundOn(false);
            } else {
                AppSettings.setSoundOn(true);
            }
            if (owner.latinIme != null) {
                owner.latinIme.setSoundEnabled(AppSettings.isSoundOn());
            }
            // The level is scaled by the max volume of stream type 2 (STREAM_RING). With a max of
            // 7, level 3 plays at 3/7 ≈ 0.43.
            float vol = ((float) progress) / ((float) audioManager.getStreamMaxVolume(2));
            // Plays sound ID 1 once at normal rate, with the same volume on both channels.
            soundPool.play(1, vol, vol, 1, 0, 1.0f);
            AppSettings.setKeyboardVolume(progress);
            owner.soundLevel = progress;
            // Only level 3 gets the default style; every other level, including 0, gets the normal
            // one.
            if (progress == 3) {
                styler.applyDefaultStyle(this.volumeSeekBar);
            } else {
                styler.applyNormalStyle(this.volumeSeekBar);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.soundSeekReady = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.soundSeekReady = false;
    }
}
