/*
 * Slider listener that keeps the shared candidate size field and the preview text in step with the
 * slider, styles the default position apart, and asks the helper to schedule dismissal when
 * dragging ends.
 */
package com.brinotro.chocolateime.activity;

import android.widget.SeekBar;
import android.widget.TextView;

class TextSizeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
    final InputSettingsActivity activity;
    final TextView textView;
    final SeekBar seekBar;

    TextSizeSeekBarListener(InputSettingsActivity activity, TextView textView, SeekBar seekBar) {
        this.activity = activity;
        this.textView = textView;
        this.seekBar = seekBar;
    }

    public void onStopTrackingTouch(SeekBar bar) {
        this.activity.fontSizeHelper.scheduleDismiss();
    }

    public void onStartTrackingTouch(SeekBar bar) {
    }

    public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
        // Size is progress plus 12, e.g. progress 8 gives 20, which matches the reset default and
        // gets the default style.
        this.activity.candidateTextSize = progress + 12;
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP.
        this.textView.setTextSize(1, (float) this.activity.candidateTextSize);
        if(progress == 8) {
            this.activity.fontSizeHelper.applyDefaultStyle(this.seekBar);
        } else {
            this.activity.fontSizeHelper.applyNormalStyle(this.seekBar);
        }

    }
}
