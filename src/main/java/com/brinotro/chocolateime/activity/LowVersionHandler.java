/*
 * Handler on the low-version screen where message 0 shows the warning dialog and other codes are
 * ignored. It uses the no-argument Handler constructor, so it runs on the looper of the thread
 * that creates it.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

class LowVersionHandler extends Handler {

    final LowVersionApiActivity activity;

    LowVersionHandler(LowVersionApiActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                activity.showWarningDialog();
                break;
        }
    }
}
