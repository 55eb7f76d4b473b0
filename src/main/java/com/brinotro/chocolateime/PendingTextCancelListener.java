/*
 * Dismisses the dialog and sets the pending text to null, so nothing is committed from it.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class PendingTextCancelListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    PendingTextCancelListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ime.pendingText = null;
    }
}
