/*
 * On a screen-off event from SystemKeyObserver, dismisses the dialog if it is showing; a dialog
 * that is not showing is left alone.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.broadcastreceiver.SystemKeyObserver;

class DialogCloseCallback implements SystemKeyObserver.ScreenOffListener {

    DialogCloseCallback(CustomDialog customDialog) {
        this.dialog = customDialog;
    }

    @Override
    public void onScreenOff() {
        if (this.dialog.isShowing()) {
            this.dialog.dismiss();
        }
    }

    final CustomDialog dialog;
}
