/*
 * Color picker listener for the key background color; it ignores changes the user did not make.
 */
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
        if (fromUser) {
            fragment.bgColor = color;
            // The key style is rebuilt with the new color before keyStyle is passed to the host,
            // so the host receives the updated drawable.
            fragment.updateKeyStyle(fragment.cornerRadius,fragment.margin,fragment.bgColor);
            fragment.host.putValue("theme.customize.key_style.background",fragment.keyStyle);
        }
    }
}
