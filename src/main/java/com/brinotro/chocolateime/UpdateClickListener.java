/*
 * Update button of the error 745 dialog; it calls setCloudEnabled(true) on the IME, reached
 * through the owning CloudResultListener.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class UpdateClickListener implements DialogInterface.OnClickListener {
    final CloudResultListener owner;

    UpdateClickListener(CloudResultListener owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.ime.setCloudEnabled(true);
    }
}
