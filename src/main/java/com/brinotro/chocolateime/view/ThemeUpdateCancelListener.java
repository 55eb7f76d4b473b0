/*
 * Dialog cancel handler; the click only dismisses the dialog, leaving the owner's state untouched.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class ThemeUpdateCancelListener implements DialogInterface.OnClickListener {
    final ThemeManager owner;

    ThemeUpdateCancelListener(ThemeManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
