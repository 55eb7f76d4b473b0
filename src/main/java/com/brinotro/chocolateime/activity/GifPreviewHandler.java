/*
 * Runs queued work for the GIF preview screen on the handler's looper. Message 0 is the refresh
 * request sent by the touch listener and the completion callback.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

class GifPreviewHandler extends Handler {

    final GifPreviewActivity activity;

    GifPreviewHandler(GifPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                // The adapter may not exist yet, so the refresh is skipped until it is set. Other
                // message codes do nothing.
                if (activity.adapter != null) {
                    activity.adapter.notifyDataSetChanged();
                }
                break;
        }
    }
}
