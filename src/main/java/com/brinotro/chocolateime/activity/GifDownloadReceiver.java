package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Shows the download progress of the previewed GIF pack; broadcasts for other packs are ignored.
 */
class GifDownloadReceiver extends BroadcastReceiver {
    final GifPreviewActivity activity;

    GifDownloadReceiver(GifPreviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (activity.gifUrl.equals(intent.getStringExtra("gif_url"))) {
            activity.updateDownloadState(intent.getIntExtra("gif_progress", 0));
        }
    }
}
