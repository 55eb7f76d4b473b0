/*
 * Refreshes the GIF grid once a status callback reports call type 4098, by sending message 0 to
 * the activity's handler. GifPreviewHandler then reloads the adapter.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.cloudword.StatusListener;

class GifPreviewCompleteCallback implements StatusListener {

    final GifPreviewActivity.GifAdapter outer;

    GifPreviewCompleteCallback(GifPreviewActivity.GifAdapter outer) {
        this.outer = outer;
    }

    @Override
    public void onStatus(int callType, int downloadProgress, String[] message) {
        // All other call types are ignored here.
        if (callType == 4098) {
            outer.activity.handler.sendEmptyMessage(0);
        }
    }
}
