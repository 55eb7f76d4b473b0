/*
 * Dismiss-only button listener for a notice dialog on the recovery settings screen.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryNoticeDismissListener implements android.content.DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryNoticeDismissListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
