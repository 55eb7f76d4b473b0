/*
 * Seek bar listener for the star maximum number. Each position is saved as the value itself and
 * shown in a popup, the bar is restyled, and region 4 is marked changed.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class StarMaxNumSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final GeekModeSpecialSettingsActivity activity;

    StarMaxNumSeekBarListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity) {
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
        // Position 3 is the marked default. It stores 3 like any other position would, but uses
        // the default style, and its popup text is fixed as "3".
        if (progress == 3) {
            AppSettings.setStarMaxNum(3);
            this.activity.seekBarStyler.showPopup(this.activity.starMaxNumSeekBar, progress, "3");
            this.activity.seekBarStyler.applyDefaultStyle(this.activity.starMaxNumSeekBar);
        } else {
            // Any other position stores itself and shows it in the popup. For example, position 5
            // stores 5 and displays "5".
            AppSettings.setStarMaxNum(progress + 0);
            this.activity.seekBarStyler.applyNormalStyle(this.activity.starMaxNumSeekBar);
            this.activity.seekBarStyler.showPopup(this.activity.starMaxNumSeekBar, progress, "" + (progress + 0));
        }
        // markRegionChanged(4) runs for every position.
        this.activity.markRegionChanged(4);
    }
}
