package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class GeekModeResetDialogListener implements DialogInterface.OnClickListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeResetDialogListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The "load emoji" button: the dialog is closed before the emoji package file is picked.
        dialogInterface.dismiss();
        activity.pickEmojiFile();
    }
}
