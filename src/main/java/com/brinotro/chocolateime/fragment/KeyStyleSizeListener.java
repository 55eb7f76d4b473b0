package com.brinotro.chocolateime.fragment;

import android.widget.SeekBar;

/**
 * 调节按键大小
 */
class KeyStyleSizeListener implements SeekBar.OnSeekBarChangeListener {
    final ThemeCustomizeKeyStyleFragment fragment;

    KeyStyleSizeListener(ThemeCustomizeKeyStyleFragment f) {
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
            // margin equals progress with no offset, so 0 is a valid size.
            fragment.margin = 0 + progress;
            // Rebuild before reporting, so keyStyle already has the new size when the
            // listener reads it.
            fragment.updateKeyStyle(fragment.cornerRadius,fragment.margin,fragment.bgColor);
            fragment.host.putValue("theme.customize.key_style.background",fragment.keyStyle);
        }
    }
}
