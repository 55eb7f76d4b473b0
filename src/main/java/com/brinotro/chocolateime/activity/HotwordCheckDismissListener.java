/*
 * Button handler for the check result dialog; pressing it simply dismisses that dialog and changes
 * no state.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class HotwordCheckDismissListener implements DialogInterface.OnClickListener {
    final HotwordCheckCallback callback;

    HotwordCheckDismissListener(HotwordCheckCallback callback) {
        this.callback = callback;
    }

    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
