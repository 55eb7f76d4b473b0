/*
 * Dialog button handler that keeps an EasterEggClickListener reference but does nothing except
 * dismiss the dialog it is called for.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class GeekDialogDismissListener implements DialogInterface.OnClickListener {
    final EasterEggClickListener settings;

    GeekDialogDismissListener(EasterEggClickListener settings) {
        this.settings = settings;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
