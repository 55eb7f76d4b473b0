/*
 * Dismisses the dialog held by the owning PinyinAnalyser rather than the dialog passed to the
 * callback.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class SettingsDialogClickListener implements DialogInterface.OnClickListener {
    final PinyinAnalyser owner;

    SettingsDialogClickListener(PinyinAnalyser owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialog.dismiss();
    }
}
