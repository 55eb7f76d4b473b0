/*
 * Color picker listener that stores a keyboard background mask color the user chose and reports it
 * to the host under the mask key. Changes the user did not make are ignored.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.view.ColorPickerBar;

/**
 * 修改遮罩颜色
 */
class ThemeMaskColorListener implements ColorPickerBar.OnColorChangedListener {

    final ThemeCustomizeBackgroundFragment fragment;

    ThemeMaskColorListener(ThemeCustomizeBackgroundFragment f) {
        fragment = f;
    }

    @Override
    public void onColorChanged(boolean fromUser, int color) {
        if (fromUser) {
            fragment.maskColor = color;
            fragment.host.putValue("theme.customize.keyboard.background.mask", fragment.maskColor);
        }
    }
}
