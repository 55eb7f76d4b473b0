/*
 * Dialog button handler for ContactsLoadClearActivity that just dismisses the dialog, whichever
 * button was pressed. The activity reference is not read.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final ContactsLoadClearActivity activity;

    DismissClickListener(ContactsLoadClearActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog,
                        int whichButton) {
        dialog.dismiss();
    }

}
