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
        activity.tipHelper.hideTips();
    }

    @Override
    public void onStartTrackingTouch(SeekBar arg0) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int process, boolean arg2) {
        activity.tipHelper.showTips();
        // The thickness is progress + 1, so progress 0 stores 1 and progress 4 stores 5. The
        // preview is resized to match.
        AppSettings.setHandwritePaintCheckness(process + 1);
        activity.previewView.setLayoutParams(activity.getThicknessLayoutParams(activity.previewView, process + 1));
        // Progress 4 is the top step and shows the limit tip.
        if (process == 4) {
            activity.tipHelper.setTipProgress(activity.thicknessSeekBar, process);
            activity.tipHelper.showLimitTip(activity.thicknessSeekBar);
        } else {
            activity.tipHelper.showNormalTip(activity.thicknessSeekBar);
        }
    }
}
