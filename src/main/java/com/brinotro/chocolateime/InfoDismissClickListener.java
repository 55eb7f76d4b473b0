/*
 * Dialog button handler that closes its dialog on any button and has no other effect.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class InfoDismissClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    InfoDismissClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
