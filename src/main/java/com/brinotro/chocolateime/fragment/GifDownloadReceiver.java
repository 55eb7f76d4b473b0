/*
 * Broadcast receiver for the online expression list. It relays download progress to the fragment's
 * handler as message 1 and refreshes the empty state on sync broadcasts.
 */
package com.brinotro.chocolateime.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

class GifDownloadReceiver extends BroadcastReceiver{
    final ExpressionListFragment fragment;

    GifDownloadReceiver(ExpressionListFragment f) {
        fragment = f;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if(intent.getAction().equals("android.intent.action.DOWNLOAD_GIF_INFO")){
            int position = fragment.adapter.findPosition(intent.getStringExtra("gif_url"));
            // URLs not found in the adapter (-1) are dropped. The handler gets the position in
            // arg1, the progress in arg2 and the URL in obj, so the UI work runs on the handler's
            // thread.
            if (position != -1) {
                Message msg = new Message();
                msg.what = 1;
                msg.arg1 = position;
                msg.arg2 = intent.getIntExtra("gif_progress", 0);
                msg.obj = intent.getStringExtra("gif_url");

                fragment.handler.sendMessage(msg);
            }
        }else if(intent.getAction().equals("android.intent.action.SYNCH_GIF_INFO")){
            fragment.updateEmptyState();
        }
    }
}
