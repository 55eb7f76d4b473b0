/*
 * Finishes a clear request on the handler's thread when message 0 arrives: runs the clear actions,
 * shows the finished toast, closes the progress dialog and resets the selection.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.octopusime.R;

    class ClearResultHandler extends Handler {

        final ClearUserDataAndCache cache;

        ClearResultHandler(ClearUserDataAndCache cache) {
            this.cache = cache;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    // The actions run synchronously before the dialog is dismissed, so the dialog
                    // stays up until they return.
                    cache.runClearActions();
                    ChocolateIME.showToast(cache.getString(R.string.clear_user_data_finish));
                    if (cache.dialog != null) {
                        cache.dialog.dismiss();
                    }
                    cache.resetSelection();
                }
                break;
            }
        }
    }
