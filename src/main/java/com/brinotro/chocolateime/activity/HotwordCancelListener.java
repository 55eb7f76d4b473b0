/*
 * Dialog button handler that removes queued message 2 from the activity's handler before closing
 * the dialog, so that message is never delivered.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class HotwordCancelListener implements DialogInterface.OnClickListener {
    final HotwordUpdateActivity activity;

    HotwordCancelListener(HotwordUpdateActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.handler.removeMessages(2);
        dialog.dismiss();
    }
}
