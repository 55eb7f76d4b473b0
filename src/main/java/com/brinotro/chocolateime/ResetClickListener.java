/*
 * Confirm handler that resets the IME's settings, then sets the static EmojiManager.dirty flag.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class ResetClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    ResetClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ime.resetSettings();
        EmojiManager.dirty = true;
    }
}
