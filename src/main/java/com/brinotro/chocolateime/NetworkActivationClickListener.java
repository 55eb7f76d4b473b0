/*
 * Closes the network activation prompt. It sets the first_ask_network_activation flag to false,
 * tells the input view the prompt closed if the view exists, and dismisses the dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

import com.brinotro.chocolateime.util2.AppSettings;

class NetworkActivationClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    NetworkActivationClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSettings.putBoolean("first_ask_network_activation", false);
        if (ime.inputView != null) {
            ime.inputView.onNetworkPromptClosed();
        }
        dialog.dismiss();
    }
}
