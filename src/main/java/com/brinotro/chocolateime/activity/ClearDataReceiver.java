package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Reloads the phrase list after the user's data has been cleared elsewhere.
 */
class ClearDataReceiver extends BroadcastReceiver {
    final CustomWordActivity activity;

    ClearDataReceiver(CustomWordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.loadWords();
        activity.adapter.notifyDataSetChanged();
    }
}
