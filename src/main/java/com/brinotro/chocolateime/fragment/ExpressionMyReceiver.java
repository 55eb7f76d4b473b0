/*
 * Broadcast receiver for the saved expressions screen that reloads the list on download and sync
 * broadcasts.
 */
package com.brinotro.chocolateime.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ExpressionMyReceiver extends BroadcastReceiver {
    final ExpressionMyFragment fragment;

    ExpressionMyReceiver(ExpressionMyFragment f) {
        fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction()
                .equals("android.intent.action.DOWNLOAD_GIF_INFO")) {
            int progress = intent.getIntExtra("gif_progress",
                    0);
            // Only a finished download, at progress 100, triggers a refresh; intermediate progress
            // is ignored. The list view is refreshed and refreshList is passed true, whereas a
            // sync broadcast passes false.
            if (progress == 100) {
                fragment.expressionList.refresh();
                fragment.refreshList(true);
            }
        } else if (intent.getAction().equals(
                "android.intent.action.SYNCH_GIF_INFO")) {
            fragment.refreshList(false);
        }
    }
}
