/*
 * Positive button handler that sets the flag through AppSettings.setYzyjAsClear(true), refreshes
 * cloud input with true, then dismisses the dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

import com.brinotro.chocolateime.util2.AppSettings;

class EnableClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;

    EnableClickListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AppSettings.setYzyjAsClear(true);
        ime.refreshCloudInput(true);
        dialog.dismiss();
    }
}
