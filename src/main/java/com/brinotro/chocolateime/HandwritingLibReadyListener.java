/*
 * When the handwriting library load reports back, broadcasts the UPDATE_HANDWRITING_UI action,
 * which ImeBroadcastReceiver uses to redraw the candidate view. mark is not read.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util2.ColorChangeListener;

class HandwritingLibReadyListener implements ColorChangeListener {
    final HandwritingLibDownloadListener owner;

    HandwritingLibReadyListener(HandwritingLibDownloadListener owner) {
        this.owner = owner;
    }

    @Override
    public void onColorChanged(int mark) {
        ChocolateIME.broadcastAction("android.intent.action.UPDATE_HANDWRITING_UI");
    }
}
