/*
 * Receives the outcome of a contacts load for ContactsLoadClearActivity. It builds a result
 * message, closes the progress dialog if one is showing, persists the list, and tells the engine
 * to force-load contacts when any came back.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.OnContactsLoadedListener;
import com.brinotro.chocolateime.ContactsLoadTask;
import com.brinotro.chocolateime.Engine;
import com.brinotro.octopusime.R;

import java.util.List;

class ContactsLoadCallback implements OnContactsLoadedListener {

    final ContactsLoadClearActivity activity;

    ContactsLoadCallback(ContactsLoadClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onContactsLoaded(int result, List<String> contacts) {
        // Result 0 fills the contact count into the finish message, so 12 contacts gives that text
        // with 12. Any other result uses the failure text.
        String tip = result == 0 ? String.format(activity.getString(R.string.loading_contacts_finish), contacts.size()) : activity.getString(R.string.loading_contacts_fail);
        if (activity.dialog != null) {
            activity.dialog.dismiss();
        }
        ContactsLoadTask.saveContacts(contacts);
        if (null != contacts && contacts.size() > 0)
            Engine.getInstance().setForceLoadContacts(true);
        ChocolateIME.showToast(tip);
    }

}
