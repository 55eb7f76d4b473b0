/*
 * Click handler that sets the given seek bar's progress back to zero. SeekBarStyler attaches it to
 * the min label.
 */
package com.brinotro.chocolateime.util2;

import android.view.View;
import android.widget.SeekBar;

class ResetClickListener implements View.OnClickListener {
    final SeekBarStyler styler;
    final SeekBar seekBar;

    ResetClickListener(SeekBarStyler styler, SeekBar seekbar) {
        this.styler = styler;
        this.seekBar = seekbar;
    }

    @Override
    public void onClick(View v) {
        this.seekBar.setProgress(0);
    }
}
