/*
 * Records when GIF words were last checked and starts a download of the word list when the server
 * timestamp is newer than the stored update time.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;

import java.util.Calendar;

class GifWordUpdateChecker implements SuggestionCallback {
    final LatinIME ime;

    GifWordUpdateChecker(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onSuggestion(int resultCode, String gifHash, long timestamp, String downloadUrl) {
        if (resultCode == 0) {
            // Only a zero result records the check time; the timestamp comparison below runs
            // whatever the result.
            AppSettings.putLong("time_check_gifword", Calendar.getInstance().getTimeInMillis());
        }

        long lastUpdateTime = AppSettings.getLong("time_update_gifword", 0L);

        // With nothing stored the default 0 makes any positive timestamp start a download; the
        // update time is written only by GifWordUpdateCallback, so a failed download is retried on
        // the next check.
        if (lastUpdateTime < timestamp) {
            DownloadManager.getInstance().download(downloadUrl, StoragePaths.getPublicStoragePath(), "gifWords.json", "", "", timestamp, false, false, false, new GifWordUpdateCallback(this, timestamp));
        }
    }
}
