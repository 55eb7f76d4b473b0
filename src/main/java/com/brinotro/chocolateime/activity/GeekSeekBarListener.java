/*
 * Seek bar listener for keyboard font size. Each change saves a size derived from the position,
 * restyles the bar and marks region 2 as changed.
 */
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
        this.activity.seekBarStyler.scheduleDismiss();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // dismissPopup runs on every change. scheduleDismiss follows only when the touch stops.
        this.activity.seekBarStyler.dismissPopup();
        // The size is the position plus 12, so position 0 stores 12 and position 8 stores 20.
        AppSettings.setKeyboardFontSize(progress + 12);
        // Position 8 is the marked default and gets the default popup and style. Every other
        // position gets the normal style.
        if (progress == 8) {
            this.activity.seekBarStyler.showDefaultPopup(this.activity.fontSizeSeekBar, progress);
            this.activity.seekBarStyler.applyDefaultStyle(this.activity.fontSizeSeekBar);
        } else {
            this.activity.seekBarStyler.applyNormalStyle(this.activity.fontSizeSeekBar);
        }
        // Region 2 is marked on every change, including the default position.
        this.activity.markRegionChanged(2);
    }
}
