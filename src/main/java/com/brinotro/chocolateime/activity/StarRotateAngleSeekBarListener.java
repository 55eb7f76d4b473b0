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
        this.activity.progressHelper.endUpdate();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // beginUpdate runs on every change, and endUpdate follows only when the touch stops.
        this.activity.progressHelper.beginUpdate();
        // Each step is worth 10. Position 34 is the marked one: it stores 340, shows "340" and is
        // highlighted.
        if (progress == 34) {
            AppSettings.setStarRotateAngle(340);
            this.activity.progressHelper.showLabel(this.activity.starRotateAngleSeekBar, progress, "340");
            this.activity.progressHelper.highlight(this.activity.starRotateAngleSeekBar);
        } else {
            // The stored value and label are progress times 10, so 12 stores 120.
            AppSettings.setStarRotateAngle((progress * 10) + 0);
            this.activity.progressHelper.resetHighlight(this.activity.starRotateAngleSeekBar);
            this.activity.progressHelper.showLabel(this.activity.starRotateAngleSeekBar, progress, "" + ((progress * 10) + 0));
        }
        this.activity.refreshState(4);
    }
}
