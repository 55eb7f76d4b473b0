package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

/**
 * OK on the warning: the input method stays, and the screen closes.
 */
class LowVersionConfirmListener implements DialogInterface.OnClickListener {

    final LowVersionApiActivity activity;

    LowVersionConfirmListener(LowVersionApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
