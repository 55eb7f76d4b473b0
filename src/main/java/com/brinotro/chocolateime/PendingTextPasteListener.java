/*
 * Commits the pending text as it is, without the base text, then sets it to null.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class PendingTextPasteListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    PendingTextPasteListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ime.commitText((CharSequence) ime.pendingText);
        ime.pendingText = null;
    }
}
