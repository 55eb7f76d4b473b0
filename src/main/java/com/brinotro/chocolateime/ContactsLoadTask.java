/*
 * Loads Chinese contact names in the background into one list shared by all tasks, and hands it to
 * an OnContactsLoadedListener when done. Names saved earlier as JSON in AppSettings take priority
 * over querying the contacts provider. The static helpers save, rebuild from profile entries or
 * clear that stored copy. cancelLoad sets a flag that both stops the row loop and turns the result
 * into a failure.
 */
package com.brinotro.chocolateime;

import android.database.Cursor;
import android.os.AsyncTask;
import android.provider.ContactsContract;

import com.brinotro.chocolateime.util.Logger;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactsLoadTask extends AsyncTask<String, Void, String> {
    private static final String OK_RESULT = "ok";
    private static final String FAIL_RESULT = "fail";
    private static String TAG = ContactsLoadTask.class.getSimpleName();
    /**
     * Static, so every task instance fills and reports the same list.
     */
    private static List<String> names = new ArrayList<String>();

    private static final String[] PROJECTION = new String[]{ContactsContract.Contacts.DISPLAY_NAME};
    /**
     * May be null; onPostExecute then reports to no one.
     */
    private OnContactsLoadedListener listener;
    private boolean cancelled = false;
    private boolean running = false;

    public ContactsLoadTask(OnContactsLoadedListener listener) {
        this.listener = listener;
    }

    /**
     * 同步方式加载数据。有可能数据加载失败。<br>
     * 联系人的名字被放在names中。
     */
    public boolean loadContacts() {
        // names is not cleared here, so once any call has filled it, later calls return true at
        // once without querying.
        if (names.size() > 0) {
            return true;
        }

        Cursor cursor = null;

        try {
            // 查询联系人数据
            cursor = ChocolateIME.appContext.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI,
                    PROJECTION, null, null, null);

            if (cursor != null) {
                int nameCol = cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME);
                // The cancelled flag is checked before each row, so cancelLoad stops the scan at
                // the next row.
                while (cursor.moveToNext() && !cancelled) {
                    // Get the field values
                    String name = cursor.getString(nameCol);

                    // Keeps only names made wholly of characters in the range U+4E00 to U+9FAF; a
                    // name with a space or a Latin letter is dropped.
                    if (name != null && name.matches("[\\u4e00-\\u9faf]+")) {
                        names.add(name);
                    }
                }
            }
            // Rows read before a cancel stay in names, but the call reports false.
            return !cancelled;

        } catch (Exception e) {
            // Any query failure reports false; rows already added stay in names.
            return false;
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }

    }

    /**
     * 异步任务取消
     */
    public void cancelLoad() {
        // The flag is set first so the row loop stops even if cancel(true) does not interrupt the
        // query; errors from cancel are ignored.
        cancelled = true;
        try {
            cancel(true);
        } catch (Exception e) {
        }

    }

    public boolean isRunning() {
        return running;
    }

    @Override
    protected String doInBackground(String... para) {
        running = true;

        // Stored names win: when the preference exists, the contacts provider is not queried and
        // the result is always OK_RESULT.
        if (AppSettings.containsPreference("contacts_data")) {
            Logger.info(TAG, "==loadContactsFromLocaltion==");
            loadSavedContacts();
            return OK_RESULT;
        }

        Logger.info(TAG, "==loadContacts==");

        if (loadContacts()) {
            return OK_RESULT;
        }

        return FAIL_RESULT;
    }

    @Override
    protected void onPostExecute(String result) {
        int returnCode = 0;

        running = false;

        // A cancelled task reports -1 even if loading succeeded; otherwise 0 on success.
        if (result.equals(FAIL_RESULT) || cancelled) {
            returnCode = -1;
        }
        if (listener != null) {
            // The listener receives the shared static list itself.
            listener.onContactsLoaded(returnCode, names);
        }
    }

    public synchronized static void saveContacts(List<String> names) {
        // A null or empty list returns early, leaving any stored data as it was.
        if (names == null || names.size() == 0) {
            return;
        }

        JSONArray jsonArray = new JSONArray();
        try {
            for (int i = 0; i < names.size(); i++) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("name", names.get(i));
                jsonArray.put(jsonObject);
            }
            // Stored as a JSON array of objects, each holding one "name" field.
            AppSettings.putString("contacts_data", jsonArray.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /** Saves the names of the given profile entries as saveContacts does. */
    public static void doSaveContacts(List<com.brinotro.chocolateime.account.ProfileEntry> entries) {
        List<String> names = new ArrayList<String>();
        for (com.brinotro.chocolateime.account.ProfileEntry entry : entries) {
            names.add(entry.getName());
        }
        // Passes a non-empty list through to saveContacts; an empty entry list leaves stored data
        // unchanged.
        saveContacts(names);
    }

    public static void clearSavedContacts() {
        // With the preference gone, doInBackground falls back to querying contacts.
        AppSettings.removePreference("contacts_data");
    }

    public synchronized void loadSavedContacts() {
        // The list is cleared before parsing, so it holds only what the stored JSON yields.
        names.clear();

        if (AppSettings.containsPreference("contacts_data")) {
            String value = AppSettings.getString("contacts_data", "");
            JSONArray array;
            try {
                array = new JSONArray(value);
                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        // A non-object element throws and ends parsing; names read before it stay
                        // in the list.
                        JSONObject obj = (JSONObject) array.get(i);

                        if (obj != null) {
                            // Objects without a "name" field are skipped.
                            String name = obj.optString("name", null);
                            if (name != null) {
                                names.add(name);
                            }
                        }
                    }
                }
            } catch (Exception e) {
            }
        }
    }
}
