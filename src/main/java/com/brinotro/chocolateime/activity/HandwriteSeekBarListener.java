/*
 * Maps the thickness seek bar to the handwriting paint thickness. It resizes the paint preview and
 * restyles the bar.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class HandwriteSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final HandwriteActivity activity;

    HandwriteSeekBarListener(HandwriteActivity activity) {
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
    public void onProgressChanged(SeekBar seekBar, int process, boolean arg2) {
        activity.seekBarStyler.dismissPopup();
        // The stored thickness is progress plus 1, so progress 0 stores 1 and progress 4 stores 5.
        AppSettings.setHandwritePaintCheckness(process + 1);
        // The preview's height is set to the same value as the thickness, so it shows the stroke
        // width.
        activity.paintPreview.setLayoutParams(activity.setViewHeight(activity.paintPreview, process + 1));
        // Only progress 4, a thickness of 5, gets the popup and the default style. Every other
        // position gets the normal style without a popup.
        if (process == 4) {
            activity.seekBarStyler.showDefaultPopup(activity.thicknessSeekBar, process);
            activity.seekBarStyler.applyDefaultStyle(activity.thicknessSeekBar);
        } else {
            activity.seekBarStyler.applyNormalStyle(activity.thicknessSeekBar);
        }
    }
}
