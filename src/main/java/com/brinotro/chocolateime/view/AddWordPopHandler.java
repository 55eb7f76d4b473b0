package com.brinotro.chocolateime.view;

import android.os.Handler;
import android.os.Message;

/**
 * Collapses the add-word popup when its display time has run out.
 */
class AddWordPopHandler extends Handler {
    final AddWordPopWindow owner;

    AddWordPopHandler(AddWordPopWindow owner) {
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == AddWordPopWindow.MSG_HIDE) {
            AddWordPopWindow.requestToggleSlide(owner, true);
        }
    }
}
