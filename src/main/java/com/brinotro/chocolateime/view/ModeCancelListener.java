/*
 * Dialog button listener that cancels the dialog it was called for, whatever the button index.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class ModeCancelListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    ModeCancelListener(ThemeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // cancel() also fires the dialog's OnCancelListener, unlike dismiss().
        dialog.cancel();
    }
}
