/*
 * Cancel handler for the error 745 update dialog built by CloudResultListener; it only dismisses
 * the dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {
    final CloudResultListener owner;

    DismissClickListener(CloudResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
