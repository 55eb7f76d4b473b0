/*
 * Positive-button listener that only dismisses its dialog; ProgressHandler sets it as the default
 * OK button of each result dialog, and case 5 replaces it with a retry listener.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.DialogInterface;

class DismissClickListener implements DialogInterface.OnClickListener {

    final ProgressHandler parent;

    DismissClickListener(ProgressHandler parent) {
        this.parent = parent;
    }

    // 点击OK后的 listener
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
