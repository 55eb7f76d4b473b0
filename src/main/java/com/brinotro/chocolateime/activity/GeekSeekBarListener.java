package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GeekModeSpecialSettingsActivity activity;

    GeekSeekBarListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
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
        // beginUpdate runs on every change. endUpdate follows only when the touch stops.
        this.activity.progressHelper.beginUpdate();
        // The stored font size is progress plus 12, so progress 8 stores 20.
        AppSettings.setKeyboardFontSize(progress + 12);
        // Progress 8 (size 20) is the marked position: its value is shown and highlighted. Any
        // other position clears the highlight.
        if (progress == 8) {
            this.activity.progressHelper.showValue(this.activity.keyboardFontSizeBar, progress);
            this.activity.progressHelper.highlight(this.activity.keyboardFontSizeBar);
        } else {
            this.activity.progressHelper.resetHighlight(this.activity.keyboardFontSizeBar);
        }
        this.activity.refreshState(2);
    }
}
