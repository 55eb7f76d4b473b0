/*
 * Applies the vibration strength seek bar, but only while the user drags it, which
 * vibrateSeekReady tracks between touch start and stop. Each change saves the on/off state and
 * level and updates the IME if one is attached. It then vibrates once at the chosen strength as a
 * preview and restyles the bar.
 */
package com.brinotro.chocolateime.view;

import android.os.Vibrator;
import android.widget.SeekBar;

import com.brinotro.chocolateime.activity.SoundSettingActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.SeekBarStyler;

class VibrateSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final ThemeManager owner;
    final SeekBarStyler styler;
    final SeekBar vibrateSeekBar;

    VibrateSeekBarListener(ThemeManager owner, SeekBarStyler styler, SeekBar vibrateSeekBar) {
        this.owner = owner;
        this.styler = styler;
        this.vibrateSeekBar = vibrateSeekBar;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (owner.vibrateSeekReady) {
            if (progress == 0) {
                AppSettings.setVibrateOn(false);
            } else {
                AppSettings.setVibrateOn(true);
            }
            if (owner.latinIme != null) {
                owner.latinIme.setVibrateEnabled(AppSettings.isVibrateOn());
            }
            AppSettings.setKeyboardVibrate(progress);
            // The vibrator service is looked up anew on every change.
            Vibrator vibrator = (Vibrator) owner.context.getSystemService("vibrator");
            owner.vibrateLevel = progress;
            // progress indexes STRENGTH_LEVELS directly, so the bar's maximum must stay below that
            // array's length. The entry is used as the vibration duration in milliseconds, and
            // level 0 still vibrates for STRENGTH_LEVELS[0].
            vibrator.vibrate(SoundSettingActivity.STRENGTH_LEVELS[progress]);
            // Level 0 (vibration off) gets the default style; every other level gets the normal
            // one.
            if (progress == 0) {
                styler.applyDefaultStyle(vibrateSeekBar);
            } else {
                styler.applyNormalStyle(vibrateSeekBar);
            }
        }
    }

    public void onStartTrackingTouch(SeekBar seekBar) {
        owner.vibrateSeekReady = true;
    }

    public void onStopTrackingTouch(SeekBar seekBar) {
        owner.vibrateSeekReady = false;
    }
}
