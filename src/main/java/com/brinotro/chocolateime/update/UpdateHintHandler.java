/*
 * Handler bound to the creating thread's looper that calls showUpdateDialog on its activity when a
 * message with what 0 arrives, and ignores any other code.
 */
package com.brinotro.chocolateime.update;

import android.os.Handler;
import android.os.Message;

/**
 * 收到消息 0 时显示更新信息
 * 
 */
class UpdateHintHandler extends Handler {
    final UpdateHintDialogActivity activity;

    UpdateHintHandler(UpdateHintDialogActivity activity) {
        super();
        this.activity = activity;
    }
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 0:
            activity.showUpdateDialog();
            break;
        }
    }
}
