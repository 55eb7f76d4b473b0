/*
 * On any contacts change, clears ContactsLoadTask's saved contacts and, if auto_load_contacts is
 * enabled, tells the Engine to force a contact reload.
 */
package com.brinotro.chocolateime;

import android.database.ContentObserver;
import android.os.Handler;

import com.brinotro.chocolateime.util2.AppSettings;

public class ContactsObserver extends ContentObserver {

	public ContactsObserver(Handler handler) {
		super(handler);
	}
	
	@Override
	public void onChange(boolean selfChange) {
		ContactsLoadTask.clearSavedContacts();
		if (AppSettings.getBoolean("auto_load_contacts", false)) {
			Engine.getInstance().setForceLoadContacts(true);
		}
	}

}
