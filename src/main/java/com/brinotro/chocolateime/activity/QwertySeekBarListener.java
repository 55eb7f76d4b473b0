package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class QwertySeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final QwertyInputCorrectActivity activity;

    QwertySeekBarListener(QwertyInputCorrectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // The calibration adjustment ends only when the user lifts the finger.
        activity.calibrator.finishAdjust();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // State is reset on every change, including changes not made by the user.
        activity.calibrator.resetState();
        // Position 2 saves 2 and shows the fine state. Other positions save the position and show
        // the rough state.
        if (progress == 2) {
            AppSettings.setQwertyInputCorrectionAdjust(2);
            activity.calibrator.setProgressValue(activity.seekBar, progress);
            activity.calibrator.showFineState(activity.seekBar);
        } else {
            AppSettings.setQwertyInputCorrectionAdjust(progress + 0);
            activity.calibrator.showRoughState(activity.seekBar);
        }
    }

}
