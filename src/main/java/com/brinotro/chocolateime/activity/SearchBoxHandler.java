/*
 * Handler whose message 1 clears SearchBoxActivity.pendingLoad, the flag that ToggleInputListener
 * sets and SearchLayoutListener checks. All other messages are ignored.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

final class SearchBoxHandler extends Handler {
    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
        case 1:
            SearchBoxActivity.pendingLoad = false;
            break;
        }
    }
}
