package com.brinotro.chocolateime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the dialog when a backup or restore broadcasts its status.
 */
class DismissReceiver extends BroadcastReceiver {
    final CustomDialog dialog;

    DismissReceiver(CustomDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
