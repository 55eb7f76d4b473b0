package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class GeekModeResetDialogListener implements DialogInterface.OnClickListener {

    final GeekModeSpecialSettingsActivity activity;

    GeekModeResetDialogListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The reset dialog is closed before the geek-mode settings are restored.
        dialogInterface.dismiss();
        activity.resetGeekSettings();
    }
}
