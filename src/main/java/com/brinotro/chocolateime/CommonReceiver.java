/*
 * Handles three update broadcasts by forwarding each to the AppUpdater singleton. A start-download
 * action shows the available update; a download-completed action installs the APK at the
 * "apk_path" extra; an in-downloading action dismisses the update notification. Actions matching
 * none of these are ignored.
 */
package com.brinotro.chocolateime;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinotro.chocolateime.update.AppUpdater;

public class CommonReceiver extends BroadcastReceiver {
    private static final String TAG = CommonReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("android.intent.action.START_DOWNLOAD_NEW_VERSION")) {
            AppUpdater.getInstance((Context) null).showAvailableUpdate(0L);
        }
        else if (intent.getAction().equals("android.intent.action.NEW_VERSION_DOWNLOAD_COMPLETED")) {
            String filePathName = intent.getStringExtra("apk_path");
            AppUpdater.getInstance(context).installApk(filePathName);
        }
        else if (intent.getAction().equals("android.intent.action.NEW_VERSION_IN_DOWNLOADING")) {
            AppUpdater.getInstance(context).dismissUpdateNotification();
        }
    }
}
