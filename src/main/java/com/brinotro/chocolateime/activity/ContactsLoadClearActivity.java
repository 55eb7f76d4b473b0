/*
 * Screen with two settings rows that either load the device's contacts into the input engine or
 * clear them, each behind a confirmation dialog. Confirming swaps in a progress dialog and posts a
 * message to LoadHandler one second later. The handler then calls loadContactsInBackground or
 * finishClearContacts, but only if the activity is still reachable through its weak reference. The
 * single dialog field is shared by every step: each new dialog overwrites it, and the finishing
 * step dismisses whichever one is current. The "auto_load_contacts" setting is written true before
 * a load and false on a clear.
 */
package com.brinotro.chocolateime.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.ContactLoader;
import com.brinotro.chocolateime.ContactsLoadTask;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SettingsItemView;
import com.brinotro.octopusime.R;

import java.lang.ref.WeakReference;
import java.util.List;

public class ContactsLoadClearActivity extends BaseActivity implements View.OnClickListener {

    private static String TAG = ContactsLoadClearActivity.class.getSimpleName();

    /**
     * Search listener that hands a finished contact search to Engine; it reaches back into the
     * activity for string resources and to dismiss the shared dialog.
     */
    private static class LoadCallback implements ContactLoader.OnSearchFinishedListener {

        private ContactsLoadClearActivity ctxCl;

        public LoadCallback(ContactsLoadClearActivity cl) {
            ctxCl = cl;
        }

        /**
         * The engine always receives the result, even when it is null or empty. Only a non-empty
         * list turns on forced loading and gets saved, both to the contacts store and through
         * saveUserData. The toast and the dismissal happen in every case.
         */
        @Override
        public void onSearchFinished(List<ProfileEntry> result) {
            Engine.getInstance().setNewContacts(result);

            if (result != null && result.size() > 0) {
                Engine.getInstance().setForceLoadContacts(true);
                ContactsLoadTask.doSaveContacts(result);
                Engine.getInstance().saveUserData(ctxCl.getApplicationContext());
            }

            ChocolateIME.showToast(ctxCl.getString(R.string.load_contacts_done));
            if (ctxCl.dialog != null) {
                ctxCl.dialog.dismiss();
            }
        }

        /**
         * Returning true lets the loader send intermediate notifications.
         */
        @Override
        public boolean allowSearchNotify() {
            return true;
        }

        /**
         * Passes each intermediate batch through unchanged.
         */
        @Override
        public List<ProfileEntry> onNextNotify(List<ProfileEntry> result) {
            return result;
        }

    }

    /**
     * Message codes for LoadHandler; the value in msg.what picks which deferred step runs.
     */
    private static final int MSG_LOAD_CONTACTS = 0;
    private static final int MSG_CLEAR_CONTACTS = 1;

    /**
     * Runs the deferred load or clear step on the looper of the thread that built the activity.
     */
    private class LoadHandler extends Handler {

        /**
         * Holds the activity weakly so a queued message does not keep it reachable; a cleared
         * reference turns the message into a no-op.
         */
        WeakReference<ContactsLoadClearActivity> wParent;

        public LoadHandler(ContactsLoadClearActivity parent) {
            wParent = new WeakReference<ContactsLoadClearActivity>(parent);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_LOAD_CONTACTS:
                    if (wParent != null) {
                        ContactsLoadClearActivity parent = wParent.get();
                        if (parent != null) {
                            parent.loadContactsInBackground();
                        }
                    }
                    break;
                case MSG_CLEAR_CONTACTS:
                    if (wParent != null) {
                        ContactsLoadClearActivity parent = wParent.get();
                        if (parent != null) {
                            parent.finishClearContacts();
                        }
                    }
                    break;
            }
        }
    }

    CustomDialog dialog;
    /**
     * Both delayed messages are posted here, one second after their progress dialog is shown.
     */
    Handler handler = new LoadHandler(this);
    private View progressView;
    private SettingsItemView loadButton;
    private SettingsItemView clearButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contacts_setting);
        initViews();
    }

    private void initViews() {
        setupActionBar();
        loadButton = (SettingsItemView) findViewById(R.id.bt_load_contracts_lib);
        loadButton.setOnClickListener(this);
        clearButton = (SettingsItemView) findViewById(R.id.bt_clear_contracts_lib);
        clearButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_load_contracts_lib:
                showLoadConfirm();
                break;
            case R.id.bt_clear_contracts_lib:
                showClearConfirm();
                break;
            default:
                break;
        }
    }

    /**
     * Turns off auto-load and forced loading, then deletes the stored contacts and the engine's
     * contact data. It then persists user data so the cleared state survives, and finally shows a
     * toast and closes the progress dialog made by showClearProgress.
     */
    final void finishClearContacts() {
        AppSettings.putBoolean("auto_load_contacts", false);
        Engine.getInstance().setForceLoadContacts(false);
        ContactsLoadTask.clearSavedContacts();
        Engine.getInstance().clearContactData();
        Engine.getInstance().saveUserData(getApplicationContext());
        ChocolateIME.showToast(getString(R.string.clear_contacts_done));
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Only the OK handler moves on, to showClearProgress; the Cancel handler does nothing.
     */
    private void showClearConfirm() {
        dialog = new CustomDialog(this);
        dialog.setTitle(R.string.clear_contacts_lib);
        dialog.showMessageRes(R.string.clear_contacts_lib_message);
        dialog.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                showClearProgress();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing.
            }
        });
        dialog.show();
    }

    /**
     * The clear itself waits 1000 ms on MSG_CLEAR_CONTACTS, so the progress dialog is on screen
     * before the work runs on the same thread.
     */
    final void showClearProgress() {
        progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
        dialog = new CustomDialog(this);
        dialog.setTitle(R.string.clear_contacts_lib);
        dialog.setContentView(progressView);
        dialog.show();
        handler.sendMessageDelayed(handler.obtainMessage(MSG_CLEAR_CONTACTS), 1000);
    }

    private void showLoadConfirm() {
        dialog = new CustomDialog(this);
        dialog.setTitle(R.string.load_contacts_lib);
        dialog.showMessageRes(R.string.load_contacts_lib_message);
        dialog.setPositiveButton(R.string.ok, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                startLoadContacts();
            }
        });
        dialog.setNegativeButton(R.string.cancel, new Dialog.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // do nothing.
            }
        });
        dialog.show();
    }

    /**
     * If ContactLoader reports a search already running, only a toast is shown and nothing else
     * changes. Otherwise the confirmation dialog is dismissed, auto-load is switched on, a
     * progress dialog replaces it, and MSG_LOAD_CONTACTS is posted with a one-second delay.
     */
    final void startLoadContacts() {
        if (ContactLoader.getInstance().isBusy()) {
            ChocolateIME.showToast(R.string.loading_contacts);
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            AppSettings.putBoolean("auto_load_contacts", true);
            progressView = ChocolateIME.layoutInflater.inflate(R.layout.circle_progress, null);
            dialog = new CustomDialog(ContactsLoadClearActivity.this);
            dialog.setTitle(R.string.load_contacts_lib);
            dialog.setContentView(progressView);
            dialog.show();
            handler.sendMessageDelayed(handler.obtainMessage(MSG_LOAD_CONTACTS), 1000);
        }
    }

    /**
     * Reached from LoadHandler once that delay ends.
     */
    final void loadContactsInBackground() {
        // Stored contacts are wiped first and written again when ContactsLoadCallback gets the
        // result.
        ContactsLoadTask.clearSavedContacts();
        ContactLoader.getInstance().startSearch(new ContactsLoadCallback(this));
    }
}
