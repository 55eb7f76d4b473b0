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
        this.activity.progressHelper.endUpdate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // beginUpdate runs on every change, and endUpdate follows only when the touch stops.
        this.activity.progressHelper.beginUpdate();
        // Position 3 is marked: it is stored as 3, labelled "3" and highlighted.
        if (progress == 3) {
            AppSettings.setStarMaxNum(3);
            this.activity.progressHelper.showLabel(this.activity.starMaxSeekBar, progress, "3");
            this.activity.progressHelper.highlight(this.activity.starMaxSeekBar);
        } else {
            // Elsewhere the offset is 0, so the stored value and label equal the position. For
            // example, 7 stores 7.
            AppSettings.setStarMaxNum(progress + 0);
            this.activity.progressHelper.resetHighlight(this.activity.starMaxSeekBar);
            this.activity.progressHelper.showLabel(this.activity.starMaxSeekBar, progress, "" + (progress + 0));
        }
        // refreshState(4) runs for every position.
        this.activity.refreshState(4);
    }
}
