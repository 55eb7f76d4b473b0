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
        activity.tipHelper.hideTips();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int process, boolean arg2) {
        // The tips show while dragging and are hidden again in onStopTrackingTouch.
        activity.tipHelper.showTips();
        // At progress 1200 / cloudSpeedStep the speed is pinned to 300 and the limit tip shows.
        // Example with step 100: progress 12 gives 300, and progress 5 gives 1500 - 500 = 1000.
        if (process == 1200 / activity.cloudSpeedStep) {
            AppSettings.setCloudTriggerSpeed(300);
            activity.tipHelper.setTipProgress(activity.cloudSpeedSeekBar, process);
            activity.tipHelper.showLimitTip(activity.cloudSpeedSeekBar);
        } else {
            AppSettings.setCloudTriggerSpeed(1500 - activity.cloudSpeedStep * process);
            activity.tipHelper.showNormalTip(activity.cloudSpeedSeekBar);
        }
        activity.leavePage(3);
    }
}
