/*
 * Negative dialog button that closes the dialog and does nothing else. The owner reference is
 * stored but is not read.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class NegativeDialogListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;

    NegativeDialogListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
