package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class ThemeCustomizeConfirmListener implements DialogInterface.OnClickListener {
    final ThemeCustomizeActivity activity;

    ThemeCustomizeConfirmListener(ThemeCustomizeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Runs before the dismiss, so the dialog is still showing during finishWithResult.
        this.activity.finishWithResult();
        dialog.dismiss();
    }
}
