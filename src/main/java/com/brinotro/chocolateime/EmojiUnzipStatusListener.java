/*
 * Reacts to unzip status codes. Status 0 posts message 28, so MessageHandler reapplies the
 * engine's suggestion flags. While the emoji panel is shown, status 1 shows a progress toast and
 * any other status, including 0, shows the failure toast.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util2.ColorChangeListener;
import com.brinotro.octopusime.R;

class EmojiUnzipStatusListener implements ColorChangeListener {
    final LatinIME ime;

    EmojiUnzipStatusListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onColorChanged(int status) {
        if (status == 0) {
            ime.handler.sendEmptyMessage(28);
        }
        if (ime.isEmojiPanelShown()) {
            if (status == 1) {
                ChocolateIME.showToast(R.string.unzipping_more_emoji);
            } else {
                ChocolateIME.showToast(R.string.unzip_more_emoji_fail);
            }
        }
    }
}
