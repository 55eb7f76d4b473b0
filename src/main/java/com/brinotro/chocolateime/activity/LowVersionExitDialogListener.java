/*
 * Dialog button listener for the low-version warning. Any button closes the dialog, calls
 * switchInputMethod and then finishes the activity, in that order.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class LowVersionExitDialogListener implements DialogInterface.OnClickListener {

    final LowVersionApiActivity activity;

    LowVersionExitDialogListener(LowVersionApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.switchInputMethod();
        activity.finish();
    }
}
