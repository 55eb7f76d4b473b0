/*
 * Closes the dialog and sets the static EmojiManager.dirty flag, without resetting any settings
 * itself.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DismissResetClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    DismissResetClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        EmojiManager.dirty = true;
    }
}
