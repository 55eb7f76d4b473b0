/*
 * Seek bar listener for the star rotate speed. The speed equals the position. It is saved, shown
 * in a popup, and the bar gets default or normal style, then region 4 is marked changed.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class StarRotateSpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GeekModeSpecialSettingsActivity activity;

    StarRotateSpeedSeekBarListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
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
        // Position 2 is the marked default. It stores 2, as the plain mapping would, but the popup
        // text is fixed and the default style is used.
        if (progress == 2) {
            AppSettings.setStarRotateSpeed(2);
            this.activity.seekBarStyler.showPopup(this.activity.starRotateSpeedSeekBar, progress, "2");
            this.activity.seekBarStyler.applyDefaultStyle(this.activity.starRotateSpeedSeekBar);
        } else {
            // Any other position stores itself. For example, position 5 stores 5, and the popup
            // shows "5" after the normal style is applied.
            AppSettings.setStarRotateSpeed(progress + 0);
            this.activity.seekBarStyler.applyNormalStyle(this.activity.starRotateSpeedSeekBar);
            this.activity.seekBarStyler.showPopup(this.activity.starRotateSpeedSeekBar, progress, "" + (progress + 0));
        }
        // markRegionChanged(4) runs for every position, marked or not.
        this.activity.markRegionChanged(4);
    }
}
