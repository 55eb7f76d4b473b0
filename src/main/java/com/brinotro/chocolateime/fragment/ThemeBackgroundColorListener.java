/*
 * Color picker listener for a solid keyboard background that reports the resulting drawable to the
 * host.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.background.SolidBackground;
import com.brinotro.chocolateime.view.ColorPickerBar;

/**
 * 修改颜色背景
 */
class ThemeBackgroundColorListener implements ColorPickerBar.OnColorChangedListener {

    final ThemeCustomizeBackgroundFragment fragment;

    ThemeBackgroundColorListener(ThemeCustomizeBackgroundFragment f) {
        fragment = f;
    }

    @Override
    public void onColorChanged(boolean fromUser, int color) {
        // With no background, or a background that is not solid, a new SolidBackground replaces it
        // and the adapter redraws; an existing solid background only gets the new color. Unlike
        // the other color listeners, this one does not check fromUser.
        if (fragment.backgroundDrawable == null || !(fragment.backgroundDrawable instanceof SolidBackground)) {
            fragment.backgroundDrawable = new SolidBackground(color);
            fragment.adapter.notifyDataSetChanged();
        } else {
            ((SolidBackground) fragment.backgroundDrawable).setColors(new int[] { color });
        }
        fragment.host.putValue("theme.customize.keyboard.background.drawable", fragment.backgroundDrawable);
    }
}
