/*
 * Receives a loaded contact list and rebuilds the engine's contact words from it: it clears native
 * contact data, adds each qualifying name, saves user data, then clears the flags that would start
 * another automatic contact load.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.List;

class ContactsInitTask implements OnContactsLoadedListener {

    final Engine engine;

    ContactsInitTask(Engine engine) {
        this.engine = engine;
    }

    @Override
    public void onContactsLoaded(int totalCount, List<String> namesList) {
        // A negative count returns before anything is cleared, so existing contact data stays.
        if (totalCount < 0) {
            return;
        }
        try {
            engine.clearContactDataNative();
            for (int i = 0; i < namesList.size(); i++) {
                String name = namesList.get(i);
                // Only names of one to eight characters, all in U+4E00 to U+9FAF, are kept; a
                // three-character Chinese name passes, while one with a Latin letter or nine
                // characters is skipped.
                if (name != null && name.length() <= 8 && name.matches("[\\u4e00-\\u9faf]+")) {
                    Engine.getInstance().updateContactWord(name);
                }
            }
            engine.saveUserData(ChocolateIME.appContext);
            namesList.clear();
            AppSettings.putBoolean("only_first_auto_load_contacts_data", false);
            engine.setForceLoadContacts(false);
            ContactsLoadTask.clearSavedContacts();
            AppSettings.putBoolean("auto_load_contacts_ext", false);
        } catch (Exception e) {
            ChocolateIME.reportMessage("initContactsData exception : " + e.toString());
            FileLogger.logVerbose(Engine.TAG, "initContactsData exception : " + e.toString());
        }
    }

}
