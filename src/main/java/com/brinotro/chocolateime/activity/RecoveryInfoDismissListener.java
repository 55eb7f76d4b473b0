/*
 * Dismiss-only button listener for an information dialog on the recovery settings screen.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryInfoDismissListener implements android.content.DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryInfoDismissListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
