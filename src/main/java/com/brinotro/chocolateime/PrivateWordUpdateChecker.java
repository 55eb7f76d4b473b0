/*
 * Records when private words were last checked and starts a recommendation request when the server
 * time is newer than the last stored update; otherwise clears the updating flag.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.net.request.PrivateWordRecommendRequest;
import com.brinotro.chocolateime.net.task.SecondaryRunner;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.Calendar;

class PrivateWordUpdateChecker implements SuggestionCallback {
    final LatinIME ime;

    PrivateWordUpdateChecker(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onSuggestion(int statusCode, String url, long lastModifiedTime, String cloudUrl) {
        if (statusCode == 0) {
            // The time comparison below runs whatever the status code.
            AppSettings.putLong("private_word_check_update", Calendar.getInstance().getTimeInMillis());
        }

        // Example: a stored 100 and a server 150 start a request; an equal 150 only clears the
        // flag.
        if (lastModifiedTime > AppSettings.getLong("private_word_update_time", 0L)) {
            PrivateWordRecommendRequest request = new PrivateWordRecommendRequest(cloudUrl);
            SecondaryRunner.start(request, new PrivateWordUpdateCallback(this, lastModifiedTime));
        } else {
            // On this path no callback will run, so the flag is cleared here; on the other path
            // PrivateWordUpdateCallback clears it.
            ime.privateWordUpdating = false;
        }
    }

}
