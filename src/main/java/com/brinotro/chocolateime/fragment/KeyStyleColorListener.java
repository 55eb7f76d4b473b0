package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.view.ColorPickerBar;

/**
 * 修改颜色
 */
class KeyStyleColorListener implements ColorPickerBar.OnColorChangedListener {
    final ThemeCustomizeKeyStyleFragment fragment;

    KeyStyleColorListener(ThemeCustomizeKeyStyleFragment f) {
        fragment = f;
    }

    @Override
    public void onColorChanged(boolean fromUser, int color) {
        // Only user changes apply. The background is rebuilt before it is reported, so
        // keyBackground carries the new colour.
        if (fromUser) {
            fragment.keyColor = color;
            fragment.updateKeyBackground(fragment.cornerRadius,fragment.keySize,fragment.keyColor);
            fragment.changeListener.onValueChanged("theme.customize.key_style.background",fragment.keyBackground);
        }
    }
}
