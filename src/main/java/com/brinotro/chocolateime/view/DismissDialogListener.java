/*
 * Dialog button handler that only closes the dialog. The owner reference is kept but is not used
 * on click.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;

    DismissDialogListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
