/*
 * Forwards a status callback to the input method's handler as message 27, with status in arg1 and
 * state in arg2. args is not passed on.
 */
package com.brinotro.chocolateime;

import android.os.Message;

import com.brinotro.chocolateime.cloudword.StatusListener;

class ServiceStatusForwarder implements StatusListener {
    final LatinIME ime;

    ServiceStatusForwarder(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onStatus(int status, int state, String[] args) {
        Message msg = ime.handler.obtainMessage(27);
        msg.arg1 = status;
        msg.arg2 = state;
        ime.handler.sendMessage(msg);
    }
}
