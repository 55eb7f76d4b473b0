/*
 * Dialog button handler for GeekActivity that only dismisses the dialog. The activity reference it
 * stores is not used.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class SecondaryDialogDismissListener implements DialogInterface.OnClickListener {
    final GeekActivity activity;

    SecondaryDialogDismissListener(GeekActivity geekActivity) {
        this.activity = geekActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
