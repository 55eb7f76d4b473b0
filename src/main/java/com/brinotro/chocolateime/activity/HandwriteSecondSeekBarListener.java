/*
 * Maps the pen-up seek bar to the handwriting pen-up time: a higher position gives a shorter time.
 * It restyles the bar and shows a popup only at the fastest position, and dismisses tips when the
 * touch ends.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class HandwriteSecondSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final HandwriteActivity activity;

    HandwriteSecondSeekBarListener(HandwriteActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // 所有的tip停止显示
        activity.seekBarStyler.scheduleDismiss();
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onProgressChanged(SeekBar seekbar, int progress, boolean arg2) {
        // The popup is dismissed on every change, so it is visible only while the bar sits at the
        // pinned position.
        activity.seekBarStyler.dismissPopup();
        // At progress 1700 / penUpStep the pen-up time is pinned to 500. Example with step
        // 100: progress 17 gives 500, and progress 7 gives 2200 - 700 = 1500.
        if (progress == 1700 / activity.penUpStep) {
            AppSettings.setHandwritePenUpTime(500);//最快的手写识别最小值
            activity.seekBarStyler.showDefaultPopup(activity.penUpSeekBar, progress);
            activity.seekBarStyler.applyDefaultStyle(activity.penUpSeekBar);

        } else {
            // Progress 0 gives the longest time, 2200. Unlike the geek mode bars, no region is
            // marked as changed here.
            AppSettings.setHandwritePenUpTime(2200 - activity.penUpStep * progress);
            activity.seekBarStyler.applyNormalStyle(activity.penUpSeekBar);
        }
    }
}
