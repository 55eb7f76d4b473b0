package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class NotifyDismissListener implements DialogInterface.OnClickListener {
    final SettingDialogs owner;

    NotifyDismissListener(SettingDialogs owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Callbacks are notified first, then the dialog is dismissed.
        owner.notifyCallbacks();
        dialog.dismiss();
    }
}
