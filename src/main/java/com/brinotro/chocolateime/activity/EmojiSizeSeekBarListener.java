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
        this.activity.progressHelper.endUpdate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // beginUpdate runs on every change, and endUpdate follows only when the touch stops.
        this.activity.progressHelper.beginUpdate();
        // Position 2 is the marked one: it is stored as 2, and its value is shown and highlighted.
        // Other positions store progress unchanged and clear the highlight.
        if (progress == 2) {
            AppSettings.setEmojiSizeAdjust(2);
            this.activity.progressHelper.showValue(this.activity.emojiSizeSeekBar, 2);
            this.activity.progressHelper.highlight(this.activity.emojiSizeSeekBar);
            return;
        }
        AppSettings.setEmojiSizeAdjust(progress + 0);
        this.activity.progressHelper.resetHighlight(this.activity.emojiSizeSeekBar);
    }
}
