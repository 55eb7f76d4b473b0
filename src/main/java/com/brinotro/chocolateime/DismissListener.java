/*
 * Generic dialog button handler that dismisses the dialog it was clicked in and does nothing else.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DismissListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    DismissListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
