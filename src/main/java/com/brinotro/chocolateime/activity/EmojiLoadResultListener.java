/*
 * Turns the emoji load result into a toast, even though it arrives through a color-change
 * callback.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util2.ColorChangeListener;

class EmojiLoadResultListener implements ColorChangeListener {

    final GeekModeSpecialSettingsActivity activity;

    EmojiLoadResultListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onColorChanged(int color) {
        // A result of 0 counts as success. Any other value, negative ones included, shows the
        // failure toast asking the user to reload.
        if (color == 0) {
            ChocolateIME.showToast("加载Emoji表情包成功，去表情页面看看吧~");
        } else {
            ChocolateIME.showToast("加载Emoji表情包失败，请重新加载");
        }
    }
}
