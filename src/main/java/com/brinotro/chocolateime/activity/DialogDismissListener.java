/*
 * Dialog button handler for GeekActivity that only dismisses its dialog. The activity reference
 * and the button index go unused.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final GeekActivity activity;

    DialogDismissListener(GeekActivity geekActivity) {
        this.activity = geekActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
