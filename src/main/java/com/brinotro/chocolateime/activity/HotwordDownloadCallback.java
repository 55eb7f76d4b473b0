/*
 * Relays each download status code unchanged to the activity's handler as an empty message, so
 * handling runs on that handler's thread.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.cloudword.StatusListener;

class HotwordDownloadCallback implements StatusListener {
    final HotwordCheckCallback callback;

    HotwordDownloadCallback(HotwordCheckCallback callback) {
        this.callback = callback;
    }

    public void onStatus(int status, int detail, String[] args) {
        this.callback.activity.handler.sendEmptyMessage(status);
    }
}
