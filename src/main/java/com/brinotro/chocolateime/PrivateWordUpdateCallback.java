/*
 * Finishes a private word update started by PrivateWordUpdateChecker: stores the new timestamp on
 * success, then broadcasts a hint update and clears the updating flag whatever the result.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.net.task.SecondaryRunner;
import com.brinotro.chocolateime.util2.AppSettings;

class PrivateWordUpdateCallback implements SecondaryRunner.SecondaryCallback {
    final PrivateWordUpdateChecker checker;
    final long timestamp;

    PrivateWordUpdateCallback(PrivateWordUpdateChecker checker, long timestamp) {
        this.checker = checker;
        this.timestamp = timestamp;
    }

    @Override
    public void onResult(int resultCode, SystemException exception) {
        if (resultCode == 0) {
            // Only success advances the stored time, so a failed update is tried again on the next
            // check.
            AppSettings.putLong("private_word_update_time", timestamp);
        }

        ChocolateIME.broadcastAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
        // Cleared on every result so another update can start.
        checker.ime.privateWordUpdating = false;
    }

}
