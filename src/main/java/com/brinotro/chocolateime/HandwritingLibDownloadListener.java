/*
 * Whatever status arrives from the handwriting library download, starts an asynchronous library
 * load. Its completion is reported to HandwritingLibReadyListener, which broadcasts the UI update.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.handwriting.HandwritingManager;

class HandwritingLibDownloadListener implements StatusListener {
    final ImeBroadcastReceiver receiver;

    HandwritingLibDownloadListener(ImeBroadcastReceiver receiver) {
        this.receiver = receiver;
    }

    @Override
    public void onStatus(int status, int responseCode, String[] args) {
        HandwritingManager.getInstance().loadLibraryAsync(new HandwritingLibReadyListener(this));
    }
}
