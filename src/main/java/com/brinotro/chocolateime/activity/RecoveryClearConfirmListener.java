/*
 * Confirm button for clearing. It resets the default input method, closes the dialog and then
 * finishes the recovery settings screen, in that order.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RecoveryClearConfirmListener implements DialogInterface.OnClickListener {

    final RecoverySettingsActivity activity;

    RecoveryClearConfirmListener(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.resetDefaultInputMethod();
        dialog.dismiss();
        activity.finish();
    }

}
