package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Updates the setup steps when the enabled or selected input method changes.
 */
class InputMethodChangeReceiver extends BroadcastReceiver {
    final WelcomeHomeActivity activity;

    InputMethodChangeReceiver(WelcomeHomeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.refreshState();
    }
}
