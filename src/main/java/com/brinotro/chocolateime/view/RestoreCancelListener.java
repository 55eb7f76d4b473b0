/*
 * Dialog button listener whose click only closes the dialog; the ThemeManager it keeps is stored
 * but not read here.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class RestoreCancelListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    RestoreCancelListener(ThemeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Dismiss skips the dialog's cancel listener, unlike cancel().
        dialog.dismiss();
    }
}
