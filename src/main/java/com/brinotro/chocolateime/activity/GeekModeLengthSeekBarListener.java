package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekModeLengthSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeLengthSeekBarListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 所有的tip停止显示
        activity.seekBarStyler.scheduleDismiss();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int process, boolean arg2) {
        // The popup is hidden on every change and shown again only at the marked step.
        activity.seekBarStyler.dismissPopup();
        // At progress 1200 / cloudTriggerStep the speed is pinned to 300 and the limit tip shows.
        // Example with step 100: progress 12 gives 300, and progress 5 gives 1500 - 500 = 1000.
        if (process == 1200 / activity.cloudTriggerStep) {
            AppSettings.setCloudTriggerSpeed(300);
            activity.seekBarStyler.showDefaultPopup(activity.cloudSpeedSeekBar, process);
            activity.seekBarStyler.applyDefaultStyle(activity.cloudSpeedSeekBar);
        } else {
            AppSettings.setCloudTriggerSpeed(1500 - activity.cloudTriggerStep * process);
            activity.seekBarStyler.applyNormalStyle(activity.cloudSpeedSeekBar);
        }
        activity.markRegionChanged(3);
    }
}
