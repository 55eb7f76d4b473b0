/*
 * A Handler whose handleMessage reads each incoming message's what code.
 */
package com.brinotro.chocolateime;

import android.os.Handler;
import android.os.Message;

final class MessageReadHandler extends Handler {
    @Override
    public void handleMessage(final Message msg) {
        int what = msg.what;
    }
}
