/*
 * Reset button that puts the candidate text size back to 20 and updates the preview text and
 * slider to match.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class TextSizeResetListener implements View.OnClickListener {
    final InputSettingsActivity activity;
    final TextView textView;
    final SeekBar seekBar;

    TextSizeResetListener(InputSettingsActivity activity, TextView textView, SeekBar seekBar) {
        this.activity = activity;
        this.textView = textView;
        this.seekBar = seekBar;
    }

    public void onClick(View view) {
        this.activity.candidateTextSize = 20;
        this.textView.setTextSize(1, (float) this.activity.candidateTextSize);
        // Progress 8 corresponds to size 20 because the slider listener adds 12 to the progress.
        this.activity.fontSizeHelper.setDefaultProgress(this.seekBar, 8);
    }
}
