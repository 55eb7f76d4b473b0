/*
 * Finishes the CNInputModeActivity it was built with when the broadcast's reason extra is
 * "homekey". Comparing from the literal side turns a missing reason into false, which leaves the
 * activity open.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes the setup screen when the home key is pressed.
 */
class CNInputModeCloseReceiver extends BroadcastReceiver {
    final CNInputModeActivity activity;

    CNInputModeCloseReceiver(CNInputModeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("homekey".equals(intent.getStringExtra("reason"))) {
            activity.finish();
        }
    }
}
