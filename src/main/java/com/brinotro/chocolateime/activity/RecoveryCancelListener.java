/*
 * Dialog button listener on the recovery settings screen that dismisses its dialog and does
 * nothing else.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryCancelListener implements DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryCancelListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
