/*
 * Stand-in for the remote key/value configuration SDK's app key (served by no registry): no key
 * is configured, so it is null unless a test has set one through setAppKey.
 */
package com.bridgesdk.core.info;

import android.content.Context;

public class AppKeyProvider {
    private static String appKey;

    public static void setAppKey(String key) {
        appKey = key;
    }

    public static String getAppKey(Context context) {
        return appKey;
    }
}
