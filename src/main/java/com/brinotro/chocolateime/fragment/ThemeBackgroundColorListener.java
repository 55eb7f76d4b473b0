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
        // A missing or non-solid background is replaced by a new SolidBackground, which needs an
        // adapter refresh; an existing solid one is only recoloured in place.
        if (fragment.background == null || !(fragment.background instanceof SolidBackground)) {
            fragment.background = new SolidBackground(color);
            fragment.backgroundAdapter.notifyDataSetChanged();
        } else {
            ((SolidBackground) fragment.background).setColors(new int[] { color });
        }
        // This listener reports every colour change, whether or not it came from the user.
        fragment.changeListener.onValueChanged("theme.customize.keyboard.background.drawable", fragment.background);
    }
}
