/*
 * On a successful suggestion reply, records when custom themes were last checked and broadcasts a
 * hint-update intent, under a lock on the SuggestionCallback class; other status codes do nothing.
 */
package com.brinotro.chocolateime;

import android.content.Intent;

import java.util.Calendar;

import com.brinotro.chocolateime.util2.AppSettings;

class CustomThemeUpdateChecker implements SuggestionCallback {
    final LatinIME ime;

    CustomThemeUpdateChecker(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onSuggestion(int statusCode, String url, long lastModifiedTime, String cloudUrl) {
        if (statusCode == 0) {
            synchronized (SuggestionCallback.class) {
                // The time is stored before the broadcast, so receivers see the new check time.
                AppSettings.putLong("check_update_for_custom_theme", Calendar.getInstance().getTimeInMillis());
                ime.sendBroadcast(new Intent("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT"));
            }
        }

    }

}
