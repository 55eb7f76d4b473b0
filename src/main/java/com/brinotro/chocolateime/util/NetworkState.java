/*
 * Answers whether the device's active network is connected and whether it is Wi-Fi, using a
 * ConnectivityManager looked up once when the class loads. If that lookup gave null, a call
 * retries it and returns false that time; any exception also yields false.
 */
package com.brinotro.chocolateime.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brinotro.chocolateime.ChocolateIME;

public class NetworkState {

    private static ConnectivityManager connectivityManager = (ConnectivityManager) ChocolateIME.appContext
            .getSystemService(Context.CONNECTIVITY_SERVICE);

    /**
     * 检测网络是否连接
     */
    public static boolean isConnected() {
        try {
            if (connectivityManager != null) {
                // Only the active network is examined; with no active network the answer is false.
                NetworkInfo mNetInfo = connectivityManager.getActiveNetworkInfo();
                if (mNetInfo != null) {
                    return mNetInfo.isConnected();
                } else {
                    return false;
                }
            } else {
                // The retried manager is used only from the next call on; this call falls through
                // to false.
                connectivityManager = (ConnectivityManager) ChocolateIME.appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            // 捕获异常，避免意外情况出现导致程序崩溃
        }
        return false;
    }

    /**
     * 检测网络是否为wifi
     */
    public static boolean isWifi() {
        try {
            if (connectivityManager != null) {
                NetworkInfo mNetInfo = connectivityManager.getActiveNetworkInfo();
                if (mNetInfo != null) {
                    int type = mNetInfo.getType();
                    // Checks only the active network's type, not whether it is connected.
                    return (type == ConnectivityManager.TYPE_WIFI) ? true : false;
                } else {
                    return false;
                }
            } else {
                connectivityManager = (ConnectivityManager) ChocolateIME.appContext
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
            }
        } catch (Exception e) {
            // 捕获异常，避免意外情况出现导致程序崩溃
        }
        return false;
    }
}
