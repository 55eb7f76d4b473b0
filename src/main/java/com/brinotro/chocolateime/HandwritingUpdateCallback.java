/*
 * Starts an asynchronous load of the handwriting library whenever a status arrives, and chains a
 * HandwritingRefreshCallback to refresh the UI afterwards.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.handwriting.HandwritingManager;
import com.brinotro.chocolateime.cloudword.StatusListener;

class HandwritingUpdateCallback implements StatusListener {
    final LatinIME ime;

    HandwritingUpdateCallback(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onStatus(int statusCode, int errorCode, String[] downloadUrl) {
        // The library reloads for every status and error code.
        HandwritingManager.getInstance().loadLibraryAsync(new HandwritingRefreshCallback(this));
    }
}
