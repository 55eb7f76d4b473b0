/*
 * Handles the end of the cloud icon download started by CloudIconUpdateChecker: status 4098 asks
 * the main handler to act on message 31, and any other status clears the stored check time.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util2.AppSettings;

class CloudIconDownloadCallback implements StatusListener {
    final CloudIconUpdateChecker checker;

    CloudIconDownloadCallback(CloudIconUpdateChecker checker) {
        this.checker = checker;
    }

    @Override
    public void onStatus(int statusCode, int errorCode, String[] path) {
        if (statusCode == 4098) {
            // Removing any pending message 31 before sending a new one keeps at most one copy
            // queued.
            checker.ime.mainHandler.removeMessages(31);
            checker.ime.mainHandler.sendEmptyMessage(31);
        } else {
            // Any other status code, including failures, resets the check time to 0.
            AppSettings.putLong("vertical_cloud_icon_check_time", 0L);
        }

    }
}
