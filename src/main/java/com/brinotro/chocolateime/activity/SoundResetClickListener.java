/*
 * Click handler that moves its seek bar back to zero. The bar then notifies its change listener
 * with fromUser set to false.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.SeekBar;

class SoundResetClickListener implements View.OnClickListener {
    final SoundSettingActivity activity;
    final SeekBar seekBar;

    SoundResetClickListener(SoundSettingActivity activity, SeekBar seekBar) {
        this.activity = activity;
        this.seekBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        this.seekBar.setProgress(0);
    }
}
