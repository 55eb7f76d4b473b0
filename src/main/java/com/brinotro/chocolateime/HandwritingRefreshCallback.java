/*
 * After the handwriting library finishes loading asynchronously, broadcasts an intent asking the
 * handwriting UI to refresh.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util2.ColorChangeListener;

class HandwritingRefreshCallback implements ColorChangeListener {
    final HandwritingUpdateCallback callback;

    HandwritingRefreshCallback(HandwritingUpdateCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onColorChanged(int value) {
        // Sent whatever value is passed.
        ChocolateIME.broadcastAction("android.intent.action.UPDATE_HANDWRITING_UI");
    }
}
