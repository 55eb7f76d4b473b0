/*
 * Seek bar listener for the star rotate angle. The angle is the position times ten, shown in a
 * popup and saved, and each change marks region 4 as changed.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class StarRotateAngleSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GeekModeSpecialSettingsActivity activity;

    StarRotateAngleSeekBarListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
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
        // Position 34, which is 340, is the marked default and gets the default style instead of
        // the normal one.
        if (progress == 34) {
            AppSettings.setStarRotateAngle(340);
            this.activity.seekBarStyler.showPopup(this.activity.starRotateAngleSeekBar, progress, "340");
            this.activity.seekBarStyler.applyDefaultStyle(this.activity.starRotateAngleSeekBar);
        } else {
            // For example, position 12 stores 120 and the popup reads "120". Position 0 stores 0.
            AppSettings.setStarRotateAngle((progress * 10) + 0);
            this.activity.seekBarStyler.applyNormalStyle(this.activity.starRotateAngleSeekBar);
            this.activity.seekBarStyler.showPopup(this.activity.starRotateAngleSeekBar, progress, "" + ((progress * 10) + 0));
        }
        // Region 4 is marked on every change, whether or not it is the default position.
        this.activity.markRegionChanged(4);
    }
}
