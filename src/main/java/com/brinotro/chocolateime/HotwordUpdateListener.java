/*
 * Handles a hot word update check. Unless the local file is at least as new or no url was given,
 * it downloads the offered words into update_words.bin in the files directory. In those two cases
 * it records the check time instead.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.Calendar;

class HotwordUpdateListener implements SuggestionCallback {
    final LatinIME ime;

    HotwordUpdateListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onSuggestion(int status, String title, long time, String url) {
        boolean exists = new File(ChocolateIME.updateWordsPath).exists();
        // Nothing to download when the local hot words file is already up to date
        if ((exists && AppSettings.getTimeStamp(ChocolateIME.updateWordsPath) >= time) || url == null) {
            ime.lastHotwordCheckTime = Calendar.getInstance().getTimeInMillis();
        } else {
            DownloadManager.getInstance().download(url, ChocolateIME.appContext.getFilesDir().toString(), "update_words.bin"
                    , ChocolateIME.appContext.getString(R.string.hot_word), title, time, false, false, false, null);
        }
    }
}
