/*
 * Handler that runs GeekActivity work by message code. Code 1 performs the recovery, code 2
 * installs a new SettingsAdapter over the activity's items, and any other code is ignored.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

import com.brinotro.chocolateime.adapter.SettingsAdapter;

class GeekMessageHandler extends Handler {
    final GeekActivity activity;

    GeekMessageHandler(GeekActivity geekActivity) {
        this.activity = geekActivity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                this.activity.performRecovery();
                return;
            case 2:
                // A fresh adapter is built over the current items list and set on the list,
                // replacing the one that was there.
                this.activity.adapter = new SettingsAdapter(this.activity.context, this.activity.items);
                this.activity.list.setAdapter(this.activity.adapter);
                return;
            default:
                return;
        }
    }
}
