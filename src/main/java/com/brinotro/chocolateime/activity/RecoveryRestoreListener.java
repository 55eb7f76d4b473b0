/*
 * Dialog button that asks the recovery screen to show its restoring-default state. It makes no
 * dismiss call of its own.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryRestoreListener implements android.content.DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryRestoreListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showRestoringDefault();
    }
}
