/*
 * Click handler that moves the seek bar it was given to position 0. The bar's change listener
 * handles saving, and nothing fires if the bar is already at 0.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.SeekBar;

class GeekSeekBarResetListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;
    final SeekBar progressBar;

    GeekSeekBarResetListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity, SeekBar seekBar) {
        this.activity = geekModeSpecialSettingsActivity;
        this.progressBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        this.progressBar.setProgress(0);
    }
}
