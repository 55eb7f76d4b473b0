/*
 * Dialog button handler that only dismisses the dialog. The stored EmojiPopupWindow is not read
 * when the button is clicked.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class CancelDialogListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;

    CancelDialogListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
