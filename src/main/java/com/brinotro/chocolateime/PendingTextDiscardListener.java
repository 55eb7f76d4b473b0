/*
 * On click, closes the dialog and discards the pending text by setting it to null.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class PendingTextDiscardListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    PendingTextDiscardListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        ime.pendingText = null;
    }
}
