/*
 * Dialog button handler that calls GeekActivity.showRecoveryProgress for whichever button it is
 * attached to.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class GeekResetListener implements DialogInterface.OnClickListener {
    final GeekActivity activity;

    GeekResetListener(GeekActivity geekActivity) {
        this.activity = geekActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.showRecoveryProgress();
    }
}
