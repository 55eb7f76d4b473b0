/*
 * Dialog button handler that dismisses the dialog, then removes any pending message 0 from the
 * about activity's dumpHandler before sending a fresh one. Only one such message is left queued by
 * this call.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class RestartHandlerListener implements DialogInterface.OnClickListener {
    final EasterEggClickListener listener;

    RestartHandlerListener(EasterEggClickListener d) {
        listener = d;
    }

    public void onClick(DialogInterface dialog, int whichButton) {
        dialog.dismiss();
        listener.aboutActivity.dumpHandler.removeMessages(0);
        listener.aboutActivity.dumpHandler.sendMessage(listener.aboutActivity.dumpHandler.obtainMessage(0));
    }
}
