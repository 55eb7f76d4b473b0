/*
 * Dialog button handler that runs the owner's callbacks and then closes the dialog, for any
 * button.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class NoNetCancelListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    NoNetCancelListener(ThemeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.notifyCallbacks();
        dialog.dismiss();
    }
}
