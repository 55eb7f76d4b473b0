/*
 * Finds contacts whose primary display name exactly equals a query and reads selected phone,
 * email, IM and postal entries for each into Contact objects with checkable fields. findContacts
 * runs ContactQueryRunnable on a new thread, which calls queryContacts and then notifies the
 * waiting caller; queryContacts collects contact ids from raw-contact rows and loads at most three
 * of them through loadContact. Matches are kept in one static list that each query clears and
 * refills under the class lock, so a returned list is the same object the next query empties.
 * startSearch and isBusy drive a separate ContactsLoadTask.
 */
package com.brinotro.chocolateime;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader {
	/**
	 * The listener of a search that hands over whole profile entries (ContactsLoadClearActivity's
	 * LoadCallback); startSearch reports through OnContactsLoadedListener.
	 */
	public interface OnSearchFinishedListener {
		void onSearchFinished(List<com.brinotro.chocolateime.account.ProfileEntry> result);

		boolean allowSearchNotify();

		List<com.brinotro.chocolateime.account.ProfileEntry> onNextNotify(
				List<com.brinotro.chocolateime.account.ProfileEntry> result);
	}

	/**
	 * Inner class, so each Contact belongs to a ContactLoader instance. Its checked flag is set
	 * only by updateChecked, which makes it true when any field is checked.
	 */
	class Contact {
		private boolean checked;

		public boolean isChecked() {
			return checked;
		}

		private String displayName;

		class ContactField {

			private String label;
			private String value;
			private boolean checked;

			public ContactField(String label, String value) {
				super();
				this.label = label;
				this.value = value;
			}

			public String getLabel() {
				return label;
			}

			public String getValue() {
				return value;
			}

			public void setChecked(boolean checked) {
				this.checked = checked;
				updateChecked();
			}

			public boolean isChecked() {
				return checked;
			}

		}

		private List<ContactField> fields = new ArrayList<ContactField>();

		/**
		 * Drops the pair when label or value is null or only whitespace, so field counts cover
		 * non-blank pairs only; repeated pairs are kept.
		 */
		public void addField(String label, String value) {
			if (null != label && null != value && label.trim().length() != 0
					&& value.trim().length() != 0)
				fields.add(new ContactField(label, value));
		}

		public List<ContactField> getFields() {
			return fields;
		}

		/**
		 * Past the end gives null; a negative index reaches ArrayList.get, which throws
		 * IndexOutOfBoundsException.
		 */
		public ContactField getField(int index) {
			return index < fields.size() ? fields.get(index) : null;
		}

		public int getFieldCount() {
			return fields.size();
		}

		public void updateChecked() {
			boolean checkItem = false;
			for (int i = 0; i < fields.size(); i++) {
				if (fields.get(i).isChecked()) {
					checkItem = true;
					break;
				}
			}
			this.checked = checkItem;
		}

		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return this.displayName;
		}

	}

	/**
	 * Shared by every ContactLoader; queryContacts clears and refills it while holding the class
	 * lock and returns this same list.
	 */
	private static List<Contact> contacts = new ArrayList<Contact>();

	/**
	 * Caps how many matching ids are loaded per query, even when more raw contacts match.
	 */
	private static final int maxMatches = 3;

	private ContactsLoadTask task;

	private static ContactLoader instance;

	/**
	 * Initialised when the class loads, so ChocolateIME.appContext must already be set.
	 */
	private static ContentResolver resolver = ChocolateIME.appContext.getContentResolver();

	private List<String> contactIds = new ArrayList<String>();

	private Thread thread = null;

	private Runnable runnable = null;

	/**
	 * Cancels and drops any previous task first, so this loader only keeps a reference to the
	 * newest one.
	 */
	public void startSearch(OnContactsLoadedListener listener) {
		if (task != null) {
			task.cancelLoad();
			task = null;
		}
		task = new ContactsLoadTask(listener);
		task.execute();
	}

	public boolean isBusy() {
		if (task != null)
			return task.isRunning();
		return false;
	}

	public static ContactLoader getInstance() {
		if (instance == null) {
			instance = new ContactLoader();
		}
		return instance;
	}
	
	/**
	 * Handed between findContacts and ContactQueryRunnable; the query string object also serves as
	 * the monitor for wait and notify.
	 */
	String query = null;
	List<Contact> result = null;

	// Runs the lookup on a background thread and waits at most 600 ms for it
	public List<Contact> findContacts(final String query) {
		if (runnable == null)
			runnable = new ContactQueryRunnable(this);
		thread = new Thread(runnable);
		this.query = query;
		this.result = null;

		// The caller holds the query monitor before starting the thread, and the runnable must
		// take the same monitor to notify, so its notify cannot run until wait releases it;
		// otherwise a fast lookup could notify first and the caller would sit out the full
		// timeout.
		synchronized (this.query) {
			try {
				synchronized (thread) {
					thread.start();
				}
				// On timeout result is still null and null is returned, while the thread keeps
				// running and may set result later.
				this.query.wait(600);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			thread = null;
		}
		return result;
	}

	/**
	 * A null query returns null. The whole lookup runs under the ContactLoader class lock, so
	 * threads left over from timed-out calls cannot interleave their changes to the static list.
	 */
	final List<Contact> queryContacts(String query) {
		if (null == query)
			return null;
		synchronized (ContactLoader.class) {
		try {
			contacts.clear();
			contactIds.clear();
			ContentResolver resolver = ChocolateIME.appContext
					.getContentResolver();

			Cursor cursor = null;
			try {
				// Exact match on the primary display name, with the query bound as a selection
				// argument; one id is added per raw-contact row, repeats included.
				cursor = resolver.query(
						ContactsContract.RawContacts.CONTENT_URI,
						new String[] { ContactsContract.RawContacts.CONTACT_ID },
						ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY
								+ "=?", new String[] { query }, null);
				// A null cursor throws here, and the catch below leaves contactIds empty.
				int columnIndex = cursor
						.getColumnIndex(ContactsContract.RawContacts.CONTACT_ID);
				if (null != cursor) {
					while (cursor.moveToNext()) {
						String contactId = cursor.getString(columnIndex);
						if (null != contactId)
							contactIds.add(contactId);
					}
				}
			} catch (Exception e) {
			} finally {
				if (null != cursor) {
					try {
						cursor.close();
					} catch (Exception e) {
					}
				}
			}

			if (contactIds.size() > 0) {
				int count = 0;
				for (int i = 0; i < contactIds.size()
						&& count < maxMatches; i++) {
					if (null != contactIds.get(i)) {
						Contact contact = loadContact(contactIds.get(i));
						if (null != contact) {
							contact.setDisplayName(query);
							// Only the first loaded contact gets a pre-checked field, its first
							// one; later matches start with nothing checked.
							if (count == 0 && contact.getFieldCount() > 0)
								contact.getField(0).setChecked(true);
							contacts.add(contact);
							count += 1;
						}
					}
				}
			}
		} catch (Exception e) {
		}
		return contacts;
		}
	}

	

	/**
	 * Reads every Data row of the contact and keeps phone numbers of custom, home, mobile or work
	 * type, home and work emails, MSN, Skype and QQ handles, and home and work postal addresses,
	 * each labelled with the platform's type label. Any error is swallowed, keeping the fields
	 * added so far; a contact with no kept rows still comes back non-null with no fields.
	 */
	private Contact loadContact(String contactId) {
		if (null == contactId)
			return null;
		Contact contact = new Contact();
		Cursor cursor = null;
		try {
			cursor = resolver.query(
					ContactsContract.Data.CONTENT_URI,
					null,
					ContactsContract.Data.CONTACT_ID + "=?",
					new String[] { contactId }, null);

			while (cursor.moveToNext()) {
				String mimetype = cursor.getString(cursor.getColumnIndex("mimetype"));
				if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mimetype)) {
					int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE);
					int type = cursor.getInt(typeIndex);
					String number = cursor.getString(cursor.getColumnIndex("data1"));
					switch (type) {
					case ContactsContract.CommonDataKinds.Phone.TYPE_CUSTOM:
					case ContactsContract.CommonDataKinds.Phone.TYPE_HOME:
					case ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE:
					case ContactsContract.CommonDataKinds.Phone.TYPE_WORK:
						break;
					default:
						// Phone types outside the four listed go to the next row without adding a
						// field.
						continue;
					}
					
					contact.addField(
							ContactsContract.CommonDataKinds.Phone
									.getTypeLabel(ChocolateIME.appContext.getResources(),
											type, null).toString(), number);
				}
				if (ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mimetype)) {
					int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE);
					int type = cursor.getInt(typeIndex);
					String mail = cursor.getString(cursor.getColumnIndex("data1"));
					switch (type) {
					case ContactsContract.CommonDataKinds.Email.TYPE_WORK:
					case ContactsContract.CommonDataKinds.Email.TYPE_HOME:
						contact.addField(ContactsContract.CommonDataKinds.Email.getTypeLabel(ChocolateIME.appContext.getResources(), type, null).toString(), mail);
						break;
					}
				}
				if (ContactsContract.CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mimetype)) {
					int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.Im.PROTOCOL);
					int type = cursor.getInt(typeIndex);
					String im = cursor.getString(cursor.getColumnIndex("data1"));
					switch (type) {
					case ContactsContract.CommonDataKinds.Im.PROTOCOL_MSN:
					case ContactsContract.CommonDataKinds.Im.PROTOCOL_SKYPE:
					case ContactsContract.CommonDataKinds.Im.PROTOCOL_QQ:
						contact.addField(ContactsContract.CommonDataKinds.Im.getProtocolLabel(ChocolateIME.appContext.getResources(), type, null).toString(), im);
						break;
					}
				}
				if (ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mimetype)) {
					int typeIndex = cursor.getColumnIndex(ContactsContract.CommonDataKinds.StructuredPostal.TYPE);
					int type = cursor.getInt(typeIndex);
					String street = cursor.getString(cursor.getColumnIndex("data4"));
					String city = cursor.getString(cursor.getColumnIndex("data7"));
					String pobox = cursor.getString(cursor.getColumnIndex("data5"));
					String neighborhood = cursor.getString(cursor.getColumnIndex("data6"));
					String region = cursor.getString(cursor.getColumnIndex("data8"));
					String postCode = cursor.getString(cursor.getColumnIndex("data9"));
					String country = cursor.getString(cursor.getColumnIndex("data10"));
					// Parts are joined with no separators and nulls as empty; an all-null address
					// becomes empty and addField drops it.
					String address = (country == null ? "" : country)
							+ (region == null ? "" : region)
							+ (neighborhood == null ? "" : neighborhood)
							+ (pobox == null ? "" : pobox)
							+ (city == null ? "" : city)
							+ (street == null ? "" : street)
							+ (postCode == null ? "" : postCode);
					switch (type) {
					case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_WORK:
					case ContactsContract.CommonDataKinds.StructuredPostal.TYPE_HOME:
						contact.addField(ContactsContract.CommonDataKinds.StructuredPostal
								.getTypeLabel(ChocolateIME.appContext.getResources(),
										type, null).toString(), address);
						break;
					}
					
				}
			}
		} catch (Exception e) {
		} finally {
			if (cursor != null) {
				try {
					cursor.close();
				} catch (Exception e) {

				}
			}
		}
		return contact;
	}
}
