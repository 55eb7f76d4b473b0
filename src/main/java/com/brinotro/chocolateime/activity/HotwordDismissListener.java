/*
 * Dialog button handler that removes queued message 1 from the activity's handler, then closes the
 * dialog, so that message is never delivered.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class HotwordDismissListener implements DialogInterface.OnClickListener {
    final HotwordUpdateActivity activity;

    HotwordDismissListener(HotwordUpdateActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        this.activity.handler.removeMessages(1);
        dialog.dismiss();
    }
}
