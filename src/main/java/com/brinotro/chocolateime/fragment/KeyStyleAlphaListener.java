/*
 * Seek bar listener for key transparency. It stores changes the user makes in the fragment and
 * reports them to the host.
 */
package com.brinotro.chocolateime.fragment;

import android.widget.SeekBar;

/**
 * 调节透明度
 */
class KeyStyleAlphaListener implements SeekBar.OnSeekBarChangeListener {
    final ThemeCustomizeKeyStyleFragment fragment;

    KeyStyleAlphaListener(ThemeCustomizeKeyStyleFragment f) {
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
            // The bar is inverted: progress 0 gives alpha 100, and progress 30 gives alpha 70.
            fragment.alpha = 100 - progress;
            fragment.host.putValue("theme.customize.key_style.alpha",fragment.alpha);
        }
    }
}
