/*
 * Dialog button handler that only dismisses the dialog it was clicked in. It never reads the
 * stored ContactsLoadClearActivity reference.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class ContactsClearCancelListener implements DialogInterface.OnClickListener {
    final ContactsLoadClearActivity activity;

    ContactsClearCancelListener(ContactsLoadClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
