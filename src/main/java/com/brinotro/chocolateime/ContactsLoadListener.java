/*
 * Rebuilds the dictionary's contact words from a finished contact load. It clears the old contact
 * data, adds each qualifying name and saves the user data. It then empties the list and resets the
 * load flags and saved contacts. An exception is reported and logged, and the steps after it are
 * skipped.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.List;

class ContactsLoadListener implements OnContactsLoadedListener {
    final ConnectionPromptClickListener owner;

    ContactsLoadListener(ConnectionPromptClickListener owner) {
        this.owner = owner;
    }

    @Override
    public void onContactsLoaded(int contactsLoadTaskState, List<String> list) {
        // A negative state leaves the existing contact data and flags untouched.
        if (contactsLoadTaskState < 0) {
            return;
        }
        try {
            owner.ime.dictionaryEngine.clearContactDataNative();
            // For example, a two-character CJK string is added, while a Latin string or a string
            // of nine CJK characters is skipped.
            for (int index = 0; index < list.size(); index++) {
                String str = list.get(index);
                // Only short names made of CJK characters are added as contact words
                if (str != null && str.length() <= 8 && str.matches("[\\u4e00-\\u9faf]+")) {
                    Engine.getInstance().updateContactWord(str);
                }
            }
            owner.ime.dictionaryEngine.saveUserData(ChocolateIME.appContext);
            // This empties the list the caller passed in.
            list.clear();
            AppSettings.putBoolean("only_first_auto_load_contacts_data", false);
            owner.ime.dictionaryEngine.setForceLoadContacts(false);
            ContactsLoadTask.clearSavedContacts();
            AppSettings.putBoolean("first_ask_network_activation", false);
        } catch (Exception e) {
            String exception = "initContactsData exception : " + e.toString();
            ChocolateIME.reportMessage(exception);
            FileLogger.logVerbose("LatinIME", exception);
        }
    }
}
