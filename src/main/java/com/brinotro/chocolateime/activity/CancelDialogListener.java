/*
 * Dialog button handler for a SceneSensitiveActivity dialog that closes the dialog whichever
 * button was pressed and does nothing else.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final SceneSensitiveActivity activity;

    CancelDialogListener(SceneSensitiveActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
