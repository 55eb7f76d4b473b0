/*
 * Broadcast receiver for SettingActivity that acts on two of the actions it checks. The new-hint
 * update refreshes the theme and update new-item marks, and the recreate action rebuilds the
 * activity.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brinotro.chocolateime.util2.UiUtils;

class SettingReceiver extends BroadcastReceiver {
    final SettingActivity activity;

    SettingReceiver(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction().equals("android.intent.action.UPDATE_CLOUD_INPUT_SETTING") || intent.getAction().equals(
                "android.intent.action.SKIN_THEME_SELECTION_CHANGED")) {
            // 不需要处理
        } else if (intent.getAction().equals("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT")) {
            activity.refreshThemeNewFlag();
            activity.refreshUpdateNewFlag();
        } else if (intent.getAction().equals("com.brinotro.chocolateime.ACTION_RECREATE_ACTIVITY")) {
            // recreate exists only from API level 11, so on older systems this broadcast is
            // ignored.
            if (UiUtils.getSdkVersion() >= 11)
                activity.recreate();
        }
    }
}
