/*
 * Color picker listener that stores a key text color the user chose in the fragment and reports it
 * to the host under the key text color key. Changes the user did not make are ignored.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.view.ColorPickerBar;

/**
 * 修改字体颜色
 */
class KeyTextColorListener implements ColorPickerBar.OnColorChangedListener {
    final ThemeCustomizeKeyTextFragment fragment;

    KeyTextColorListener(ThemeCustomizeKeyTextFragment f) {
        fragment = f;
    }

    @Override
    public void onColorChanged(boolean fromUser, int color) {
        if (fromUser) {
            fragment.textColor = color;
            fragment.host.putValue("theme.customize.key_text.color",fragment.textColor);
        }
    }
}
