/*
 * Dialog button handler for SettingActivity that closes the dialog whichever button was pressed
 * and changes nothing else.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class SettingDismissListener implements DialogInterface.OnClickListener {
    final SettingActivity activity;

    SettingDismissListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
