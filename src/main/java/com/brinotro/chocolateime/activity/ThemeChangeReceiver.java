package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Redraws the symbol editor in the current theme when night mode changes.
 */
class ThemeChangeReceiver extends BroadcastReceiver {
    final SymbolEditActivity activity;

    ThemeChangeReceiver(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.applyTheme();
    }
}
