/*
 * Dialog button listener that starts the one-key recovery display on the activity. It makes no
 * dismiss call of its own.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryDeleteListener implements android.content.DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryDeleteListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showOnekeyRecovering();
    }
}
