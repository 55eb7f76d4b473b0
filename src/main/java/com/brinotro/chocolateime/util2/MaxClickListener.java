/*
 * Click handler that moves the given seek bar straight to its maximum progress. SeekBarStyler
 * attaches it to the max label.
 */
package com.brinotro.chocolateime.util2;

import android.view.View;
import android.widget.SeekBar;

class MaxClickListener implements View.OnClickListener {
    final SeekBarStyler styler;
    final SeekBar seekBar;

    MaxClickListener(SeekBarStyler styler, SeekBar seekbar) {
        this.styler = styler;
        this.seekBar = seekbar;
    }

    @Override
    public void onClick(View v) {
        this.seekBar.setProgress(this.seekBar.getMax());
    }
}
