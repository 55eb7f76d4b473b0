/*
 * Dialog button handler for the symbol editor that only closes the clicked dialog, whichever
 * button was pressed, and leaves the activity untouched.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class SymbolEditDismissListener implements DialogInterface.OnClickListener {
    final SymbolEditActivity activity;

    SymbolEditDismissListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
