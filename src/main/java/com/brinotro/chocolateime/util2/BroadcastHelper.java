/*
 * Wraps LocalBroadcastManager bound to ChocolateIME.appContext, so callers can register,
 * unregister and send in-process broadcasts without holding a Context.
 */
package com.brinotro.chocolateime.util2;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.brinotro.chocolateime.ChocolateIME;

public class BroadcastHelper {


    private BroadcastHelper() {
	}

    public static void registerReceiver2(BroadcastReceiver receiver,
            IntentFilter filter) {
        LocalBroadcastManager.getInstance(ChocolateIME.appContext).registerReceiver(
                receiver, filter);
	}

    public static void unregisterReceiver2(BroadcastReceiver receiver) {
        LocalBroadcastManager.getInstance(ChocolateIME.appContext).unregisterReceiver(
                receiver);
	}

    public static void sendBroadcast2(Intent intent) {
        LocalBroadcastManager.getInstance(ChocolateIME.appContext).sendBroadcast(intent);
	}

    /**
     * Unlike sendBroadcast2, which queues delivery, this runs any matching receivers before it
     * returns.
     */
    public static void sendBroadcastSync2(Intent intent) {
        LocalBroadcastManager.getInstance(ChocolateIME.appContext).sendBroadcastSync(
                intent);
	}

}
