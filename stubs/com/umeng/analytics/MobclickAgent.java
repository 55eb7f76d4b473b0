/*
 * Stand-in for the Umeng analytics SDK, which no registry serves in the version the code calls.
 * Error reports go to the device log instead of an analytics server.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void reportError(Context context, String error) {
        Log.e("MobclickAgent", error);
    }
}
