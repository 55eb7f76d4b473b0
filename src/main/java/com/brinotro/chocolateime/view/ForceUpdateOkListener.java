/*
 * Dialog button handler that only closes the dialog, for any button, and runs nothing after the
 * click.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class ForceUpdateOkListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    ForceUpdateOkListener(ThemeManager owner) {
        this.owner = owner;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
