/*
 * Dialog button handler that clears the IME's input history, then sets the static
 * EmojiManager.dirty flag.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class ClearClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    ClearClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ime.clearInputHistory();
        EmojiManager.dirty = true;
    }
}
