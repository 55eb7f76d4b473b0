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
        // The popup is dismissed only when the user lifts the finger.
        activity.calibrator.scheduleDismiss();
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The popup is hidden on every change, including changes not made by the user.
        activity.calibrator.dismissPopup();
        // Position 2 saves 2 and shows the default value and style. Other positions save the
        // position and show the normal style.
        if (progress == 2) {
            AppSettings.setQwertyInputCorrectionAdjust(2);
            activity.calibrator.showDefaultPopup(activity.seekBar, progress);
            activity.calibrator.applyDefaultStyle(activity.seekBar);
        } else {
            AppSettings.setQwertyInputCorrectionAdjust(progress + 0);
            activity.calibrator.applyNormalStyle(activity.seekBar);
        }
    }

}
