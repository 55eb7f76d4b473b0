/*
 * Decides whether to download a new words engine after an update query. A hot word result counts
 * only with status 0, a non-empty MD5 and a url. For such a result, the offered MD5 is stored and
 * a download to a .temp file starts when the local engine's MD5 differs and the offered timestamp
 * is newer than the stored one. WordsEngineDownloadListener then verifies and installs the file.
 */
package com.brinotro.chocolateime;

import android.text.TextUtils;

import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.CallbackHolder;
import com.brinotro.octopusime.R;

class WordsEngineUpdateListener implements CallbackHolder.ResultCallback {
    final LatinIME ime;

    WordsEngineUpdateListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onResult(int status, String content, long timeStamp, String url, String md5, int type) {
        if (status == 0 && !TextUtils.isEmpty(md5) && url != null) {
            if (HotwordUpdateActivity.isHotwordMessage(type)) {
                AppSettings.putString("words_engine_file_md5", md5);
                String targetFilePath = StoragePaths.getDefaultFilesPath() + "py_gbk_level1_96k_digit.le";
                String downloadPath = StoragePaths.getDefaultFilesPath() + "py_gbk_level1_96k_digit.le.temp";
                String localMd5 = AppSettings.getOrComputeWordsEngineLocalFileMd5(targetFilePath);
                // Both conditions must hold. For example, a differing MD5 with a stored time of
                // 500 against an offered 400 skips the download, as does an equal MD5. A missing
                // local MD5 counts as different.
                if ((TextUtils.isEmpty(localMd5) || !localMd5.equals(md5))
                        && AppSettings.getLong("time_update_words_engine", 0L) < timeStamp) {
                    DownloadManager.setDownloadUrl(url);
                    DownloadManager.getInstance().downloadInternal(url, StoragePaths.getDefaultFilesPath(),
                            "py_gbk_level1_96k_digit.le.temp", ChocolateIME.appContext.getString(R.string.downloading_words_engine),
                            content, timeStamp,
                            false, false, false, true, new WordsEngineDownloadListener(this, downloadPath, md5, targetFilePath, timeStamp, content));
                }
            }
        }
    }
}
