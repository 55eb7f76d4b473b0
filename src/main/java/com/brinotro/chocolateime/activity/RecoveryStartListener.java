/*
 * Dialog button that asks the recovery screen to show its log-clearing state. It makes no dismiss
 * call of its own.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryStartListener implements android.content.DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryStartListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showClearingLog();
    }
}
