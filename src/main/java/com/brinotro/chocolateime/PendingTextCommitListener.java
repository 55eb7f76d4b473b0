/*
 * Commits the pending text combined with its base text by composePendingText, setting pendingText
 * to null before the commit.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class PendingTextCommitListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    PendingTextCommitListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String text = ime.composePendingText(ime.pendingBaseText, ime.pendingText);
        ime.pendingText = null;
        ime.commitText((CharSequence) text);
    }
}
