/*
 * Reacts to emoji unzip status. Status 0 posts message 28 to the handler. While the emoji panel is
 * shown, status 1 shows the unzipping toast and any other status shows the failure toast.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util2.ColorChangeListener;
import com.brinotro.octopusime.R;

class EmojiUnzipListener implements ColorChangeListener {
    final LatinIME ime;

    EmojiUnzipListener(LatinIME ime) {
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
