/*
 * Decides whether a newer cloud icon archive must be fetched once the server has answered a
 * suggestion request. It compares the server's modification time with the stored update time,
 * deletes any old archive and hands the download to DownloadManager with a
 * CloudIconDownloadCallback. The work runs under a lock on the HotwordKeyUpdateRequest class, and
 * on success the check time is recorded.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.net.request.HotwordKeyUpdateRequest;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;

import java.io.File;
import java.util.Calendar;

class CloudIconUpdateChecker implements SuggestionCallback {
    final LatinIME ime;

    CloudIconUpdateChecker(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onSuggestion(int statusCode, String url, long lastModifiedTime, String cloudUrl) {
        // A non-zero status does nothing: no download starts and the check time is not touched.
        if (statusCode == 0) {
            synchronized (HotwordKeyUpdateRequest.class) {
                if (lastModifiedTime > 0L && cloudUrl != null) {
                    // If a download under this key is already running, the method returns before
                    // the check time is written.
                    if (DownloadManager.getInstance().isActive("vertical_cloud_icon")) {
                        return;
                    }

                    long time = AppSettings.getLong("vertical_cloud_icon_update_time", 0L);

                    // Example: a stored 100 and a server 150 start a download; a stored 200 and a
                    // server 150 only store 150.
                    if (time < lastModifiedTime) {
                        File file = new File(StoragePaths.getPublicStoragePath(), "cloudIcon.zip");

                        // The old archive is removed first so the download writes a fresh file
                        // under the same name.
                        if (file.exists()) {
                            file.delete();
                        }

                        CloudIconDownloadCallback listener = new CloudIconDownloadCallback(this);
                        DownloadManager.getInstance().download(cloudUrl, StoragePaths.getPublicStoragePath(), "cloudIcon.zip", "", "", lastModifiedTime, false, false, false, listener);
                    } else {
                        AppSettings.putLong("vertical_cloud_icon_update_time", lastModifiedTime);
                    }
                }

                // Written whenever status is 0 and no download is active, even when
                // lastModifiedTime is not positive or cloudUrl is null.
                AppSettings.putLong("vertical_cloud_icon_check_time", Calendar.getInstance().getTimeInMillis());
            }
        }

    }

}
