/*
 * Seek bar listener for key text size. It stores changes the user makes and reports them to the
 * host.
 */
package com.brinotro.chocolateime.fragment;

import android.widget.SeekBar;

/**
 * 调节字体大小
 */
class KeyTextSizeListener implements SeekBar.OnSeekBarChangeListener {
    final ThemeCustomizeKeyTextFragment fragment;

    KeyTextSizeListener(ThemeCustomizeKeyTextFragment f) {
        fragment = f;
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        if (fromUser) {
            // Sizes start at 12: progress 0 gives 12, and progress 8 gives 20.
            fragment.textSize = 12 + progress;
            fragment.host.putValue("theme.customize.key_text.size",fragment.textSize);
        }
    }
}
