package com.brinotro.chocolateime;

import java.util.List;

/**
 * Callback receiving a result code and the loaded contact names.
 */
public interface OnContactsLoadedListener {
    /**
     * ContactsLoadTask sends 0 on success and -1 on failure or cancel.
     */
    public void onContactsLoaded(int resultCode, List<String> names);
}
