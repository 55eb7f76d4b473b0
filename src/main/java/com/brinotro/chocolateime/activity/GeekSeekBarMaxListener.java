/*
 * Click handler that moves the seek bar it was given to that bar's maximum. The bar's own change
 * listener then saves the value, though no change event fires if the bar is already at maximum.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.SeekBar;

class GeekSeekBarMaxListener implements View.OnClickListener {
    final GeekModeSpecialSettingsActivity activity;
    final SeekBar progressBar;

    GeekSeekBarMaxListener(GeekModeSpecialSettingsActivity geekModeSpecialSettingsActivity, SeekBar seekBar) {
        this.activity = geekModeSpecialSettingsActivity;
        this.progressBar = seekBar;
    }

    @Override
    public void onClick(View v) {
        this.progressBar.setProgress(this.progressBar.getMax());
    }
}
