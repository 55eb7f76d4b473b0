/*
 * Main-thread handler for the online expression list. Message 1 carries a download update, with
 * the GIF URL in obj, the adapter position in arg1 and the progress in arg2, and refreshes that
 * item's progress and button. Message 0 refreshes the empty-list state.
 */
package com.brinotro.chocolateime.fragment;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.octopusime.R;

class ExpressionListHandler extends Handler {
    final ExpressionListFragment fragment;

    ExpressionListHandler(ExpressionListFragment f) {
        fragment = f;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1: {
            String gifUrl = String.valueOf(msg.obj);
            fragment.setDownloadProgress(gifUrl, msg.arg2);
            fragment.updateButtonState(gifUrl);

            // Progress -1 marks a failed download. The item is looked up by position to get the
            // title for the failure toast, and any exception from that lookup is swallowed, so no
            // toast appears.
            if (msg.arg2 == -1) {
                try {
                    String title = ((GifList.GifItem) fragment.adapter.getItem(msg.arg1))
                            .getTitle();
                    ChocolateIME.showToast(String.format(fragment
                            .getString(R.string.gif_download_fail), title));
                } catch (Exception e) {

                }
            }
            break;
        }
        case 0:
            fragment.updateEmptyState();
            break;
        }
    }
}
