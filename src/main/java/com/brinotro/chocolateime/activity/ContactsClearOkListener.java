/*
 * Dialog button handler that calls the activity's showClearProgress, whichever dialog and button
 * fired. It does not dismiss the dialog itself.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class ContactsClearOkListener implements DialogInterface.OnClickListener {
    final ContactsLoadClearActivity activity;

    ContactsClearOkListener(ContactsLoadClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface arg0, int arg1) {
        activity.showClearProgress();
    }
}
