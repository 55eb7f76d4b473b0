/*
 * Seek bar listener for emoji size. Each position is saved to AppSettings, and the bar is restyled
 * through the activity's seekBarStyler.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class EmojiSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GeekModeSpecialSettingsActivity activity;

    EmojiSizeSeekBarListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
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
        // dismissPopup runs on every change, and scheduleDismiss follows only when the touch stops.
        this.activity.seekBarStyler.dismissPopup();
        // Position 2 is the marked default. It gets the default popup and style, then the method
        // returns early, so the normal style below is skipped.
        if (progress == 2) {
            AppSettings.setEmojiSizeAdjust(2);
            this.activity.seekBarStyler.showDefaultPopup(this.activity.emojiSizeSeekBar, 2);
            this.activity.seekBarStyler.applyDefaultStyle(this.activity.emojiSizeSeekBar);
            return;
        }
        // Any other position is stored as it is. For example, position 4 stores 4, and no popup is
        // shown for it.
        AppSettings.setEmojiSizeAdjust(progress + 0);
        this.activity.seekBarStyler.applyNormalStyle(this.activity.emojiSizeSeekBar);
    }
}
