/*
 * Dialog button handler that closes its dialog on any button press and changes no other state.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class DismissDialogListener2 implements DialogInterface.OnClickListener {
    final HotwordUpdateHandler owner;

    DismissDialogListener2(HotwordUpdateHandler owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
