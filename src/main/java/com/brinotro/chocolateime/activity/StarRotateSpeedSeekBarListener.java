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
        this.activity.progressHelper.endUpdate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // beginUpdate runs on every change, and endUpdate follows only when the touch stops.
        this.activity.progressHelper.beginUpdate();
        // Position 2 is marked: it is stored as 2, labelled "2" and highlighted.
        if (progress == 2) {
            AppSettings.setStarRotateSpeed(2);
            this.activity.progressHelper.showLabel(this.activity.starRotateSeekBar, progress, "2");
            this.activity.progressHelper.highlight(this.activity.starRotateSeekBar);
        } else {
            // Elsewhere the offset is 0, so the stored value and label equal the position. For
            // example, 5 stores 5.
            AppSettings.setStarRotateSpeed(progress + 0);
            this.activity.progressHelper.resetHighlight(this.activity.starRotateSeekBar);
            this.activity.progressHelper.showLabel(this.activity.starRotateSeekBar, progress, "" + (progress + 0));
        }
        // refreshState(4) runs for every position, marked or not.
        this.activity.refreshState(4);
    }
}
