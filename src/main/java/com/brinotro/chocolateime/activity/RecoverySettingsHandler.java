/*
 * Handler that runs recovery work on the recovery settings activity, chosen by message code. It
 * uses the no-argument Handler constructor, so messages run on the looper of the creating thread.
 */
package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;

class RecoverySettingsHandler extends Handler {

    final RecoverySettingsActivity activity;

    RecoverySettingsHandler(RecoverySettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Code 0 clears user data, 1 restores default settings, 2 clears log files and 3 runs
        // one-key recovery. Any other code is ignored.
        switch (msg.what) {
            case 0:
                activity.clearUserData();
                break;
            case 1:
                activity.restoreDefaultSettings();
                break;
            case 2:
                activity.clearLogFiles();
                break;
            case 3:
                activity.performOnekeyRecovery();
                break;
        }
    }

}
