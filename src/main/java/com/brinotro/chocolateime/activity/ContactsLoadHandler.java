/*
 * Message handler for ContactsLoadClearActivity. Message 1 finishes a contacts clear. Message 0
 * starts a background contacts load once the ContactLoader singleton is no longer busy, and polls
 * until then.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.ContactLoader;

class ContactsLoadHandler extends Handler {
    final ContactsLoadClearActivity activity;

    ContactsLoadHandler(ContactsLoadClearActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 1:
                activity.finishClearContacts();
                break;
            case 0:
                // retry every second while the loader is still busy
                if (ContactLoader.getInstance().isBusy()) {
                    // Posts a new message 0 through the activity's handler field. The load starts
                    // only on a later delivery that finds the loader idle.
                    activity.handler.sendMessageDelayed(activity.handler.obtainMessage(0), 1000);
                    break;
                }
                activity.loadContactsInBackground();
                break;
            default:
                break;
        }
    }
}
