/*
 * Maps the pinyin-length seek bar to the cloud trigger pinyin length. It restyles the bar and
 * shows a popup with the value on each change, and marks region 3, the cloud region, as changed.
 * The popup is dismissed when the touch ends.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;

import com.brinotro.chocolateime.util2.AppSettings;

class GeekModeSpaceSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeSpaceSeekBarListener(GeekModeSpecialSettingsActivity activity) {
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
        // The stored length is progress plus 2, so progress 0 stores 2 and progress 3 stores 5.
        AppSettings.setCloudTriggerPinyinLength(process + 2);
        activity.seekBarStyler.dismissPopup();
        // Progress 2, a length of 4, gets the default style. Every other position gets the normal
        // style.
        if (process == 2) {
            activity.seekBarStyler.applyDefaultStyle(activity.pinyinLengthSeekBar);
        } else {
            activity.seekBarStyler.applyNormalStyle(activity.pinyinLengthSeekBar);
        }
        // The popup is dismissed above and then always reshown with the padded length, for example
        // " 4 " at progress 2.
        activity.seekBarStyler.showPopup(activity.pinyinLengthSeekBar, process, " " + (process + 2) + " ");
        activity.markRegionChanged(3);
    }
}
