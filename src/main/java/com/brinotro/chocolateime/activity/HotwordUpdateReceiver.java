/*
 * Broadcast receiver that routes three app-specific actions to refresh methods of the hot word
 * update screen; any other action is ignored.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class HotwordUpdateReceiver extends BroadcastReceiver {
    final HotwordUpdateActivity activity;

    HotwordUpdateReceiver(HotwordUpdateActivity activity) {
        this.activity = activity;
    }

    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.net.conn.NEWVERSION_STATUS_CHANGE")) {
            activity.updateNewVersionIcon();
        } else if (intent.getAction().equals("android.net.conn.HOT_WORD_UPDATE_CHANGE")) {
            activity.refreshHotwordSummary();
        } else if (intent.getAction().equals("android.net.conn.WORDS_ENGINE_CHANGE")) {
            activity.refreshWordsEngineInfo();
            // After a words engine change the displayed info is refreshed first, then the static
            // engine path is set up again.
            HotwordUpdateActivity.initEnginePath();
        }

    }
}
