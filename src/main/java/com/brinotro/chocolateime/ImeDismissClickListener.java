/*
 * Dialog click handler that just dismisses the dialog, regardless of which button was used.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class ImeDismissClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    ImeDismissClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
