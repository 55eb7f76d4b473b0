package com.brinotro.chocolateime.fragment;

import java.util.TimerTask;

/**
 * Fires when the about page has not finished loading in time; the fragment's handler then stops
 * the load and shows the network error.
 */
class AboutPageTimeoutTask extends TimerTask {
    final AboutPageClient client;
    final int progress;

    AboutPageTimeoutTask(AboutPageClient client, int progress) {
        this.client = client;
        this.progress = progress;
    }

    @Override
    public void run() {
        client.fragment.handler.sendMessage(client.fragment.handler.obtainMessage(0, progress, 0));
    }
}
