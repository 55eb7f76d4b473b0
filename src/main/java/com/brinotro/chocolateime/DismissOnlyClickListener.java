/*
 * Dialog button handler that dismisses its dialog and does nothing else, whatever button fired.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DismissOnlyClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    DismissOnlyClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
