/*
 * Dialog button handler that closes the clicked dialog whichever button was pressed, and leaves
 * the smart-sensitive activity it holds untouched.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class SmartSensitiveDismissListener implements DialogInterface.OnClickListener {
    final SmartSensitiveActivity activity;

    SmartSensitiveDismissListener(SmartSensitiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
