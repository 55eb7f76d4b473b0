/*
 * Dismiss-only button listener for a tip dialog on the recovery settings screen.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryTipDismissListener implements android.content.DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryTipDismissListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
