/*
 * Closes the network connection prompt. When built with enableSetup, it first turns networking on,
 * sets cloud input mode 0 and enables scene sensitivity. In every case it then marks the prompt
 * flag false and starts a contact load unless one is busy. Finally it posts message 19, tells the
 * input view if present, and dismisses the dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

import com.brinotro.chocolateime.util2.AppSettings;

class ConnectionPromptClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;
    final boolean enableSetup;

    ConnectionPromptClickListener(LatinIME ime, boolean enableSetup) {
        this.ime = ime;
        this.enableSetup = enableSetup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (enableSetup) {
            LatinIME.setNetworkEnabled(true);
            AppSettings.setCloudInputMode(0);
            AppSettings.setSceneSensitiveStatus(true);
        }
        AppSettings.putBoolean("need_guide_function_net_con_prompt", false);
        if (!ContactLoader.getInstance().isBusy()) {
            ContactLoader.getInstance().startSearch(new ContactsLoadListener(this));
        }
        ime.handler.sendMessage(ime.handler.obtainMessage(19));
        if (ime.inputView != null) {
            ime.inputView.onNetworkPromptClosed();
        }
        dialog.dismiss();
    }
}
