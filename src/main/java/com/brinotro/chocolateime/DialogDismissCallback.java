/*
 * On a Home key event from SystemKeyObserver, dismisses the dialog if it is showing, so dismiss()
 * never runs on a hidden one; recent-apps events do nothing.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.broadcastreceiver.SystemKeyObserver;

class DialogDismissCallback implements SystemKeyObserver.HomeKeyCallback {

    DialogDismissCallback(CustomDialog customDialog) {
        this.dialog = customDialog;
    }

    @Override
    public void onHomeKey() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    @Override
    public void onRecentApps() {
    }

    final CustomDialog dialog;
}
