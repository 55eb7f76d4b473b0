/*
 * Dialog button handler for the input settings screen that closes the dialog and changes no
 * settings.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class SettingsDismissListener implements DialogInterface.OnClickListener {
    final InputSettingsActivity activity;

    SettingsDismissListener(InputSettingsActivity activity) {
        this.activity = activity;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
