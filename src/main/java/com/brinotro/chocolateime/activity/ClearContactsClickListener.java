/*
 * Dialog button handler that calls startLoadContacts on the owning ContactsLoadClearActivity,
 * whichever button index it receives.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class ClearContactsClickListener implements DialogInterface.OnClickListener {

    final ContactsLoadClearActivity activity;

    ClearContactsClickListener(ContactsLoadClearActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        activity.startLoadContacts();
    }
}
