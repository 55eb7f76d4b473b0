/*
 * Confirm listener that closes the dialog, sends the activity's finish broadcast and then finishes
 * the recovery settings screen.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryConfirmListener implements DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryConfirmListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.broadcastFinish();
        activity.finish();
    }
}
