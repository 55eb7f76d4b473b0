/*
 * Handles the words engine update check: it closes the waiting dialog, decides whether a new
 * engine file is needed, and either reports through handler messages or starts a download to a
 * temp file. The expected MD5 is saved in settings first so WordsEngineDownloadCallback can verify
 * the downloaded file against it.
 */
package com.brinotro.chocolateime.activity;

import android.text.TextUtils;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.CallbackHolder;
import com.brinotro.octopusime.R;

class WordsEngineCheckCallback implements CallbackHolder.ResultCallback {
    final HotwordUpdateActivity activity;

    WordsEngineCheckCallback(HotwordUpdateActivity activity) {
        this.activity = activity;
    }

    public void onResult(int result, String content, long time, String url, String md5, int version) {
        // A result arriving after the dialog was closed is ignored entirely.
        if(this.activity.dialog.isShowing()) {
            this.activity.dialog.dismiss();
            if(result != 0) {
                this.activity.handler.sendEmptyMessage(6);
            } else {
                if(!TextUtils.isEmpty(md5) && url != null && HotwordUpdateActivity.isHotwordMessage(version)) {
                    AppSettings.putString("words_engine_file_md5", md5);
                    String localMd5 = AppSettings.getOrComputeWordsEngineLocalFileMd5(HotwordUpdateActivity.HOTWORD_FILE_PATH);
                    // No download when the local file's MD5 already matches, or when the stored
                    // update time is not older than the server time, e.g. stored 200 and server
                    // 150; both cases send message 5.
                    if(!TextUtils.isEmpty(localMd5) && localMd5.equals(md5)) {
                        this.activity.handler.sendEmptyMessage(5);
                    } else if(AppSettings.getLong("time_update_words_engine", 0L) >= time) {
                        this.activity.handler.sendEmptyMessage(5);
                    } else {
                        DownloadManager.setDownloadUrl(url);
                        DownloadManager.getInstance().downloadInternal(url, StoragePaths.getDefaultFilesPath(), "py_gbk_level1_96k_digit.le.temp", ChocolateIME.appContext.getString(R.string.downloading_words_engine), content, time, true, false, false, false, new WordsEngineDownloadCallback(this, time, content));
                    }

                } else {
                    this.activity.handler.sendEmptyMessage(5);
                }
            }
        }
    }
}
