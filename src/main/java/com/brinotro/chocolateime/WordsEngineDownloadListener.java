/*
 * Finishes a words engine download started by WordsEngineUpdateListener, with all fields fixed at
 * construction. The temporary file's MD5 is checked against the expected value. Only on a match is
 * it copied to the target path, with its timestamp, content and MD5 stored and the engine path
 * re-initialized.
 */
package com.brinotro.chocolateime;

import android.text.TextUtils;

import com.brinotro.chocolateime.activity.HotwordUpdateActivity;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;

import java.io.File;

class WordsEngineDownloadListener implements StatusListener {
    final WordsEngineUpdateListener owner;
    final String tempPath;
    final String expectedMd5;
    final String targetPath;
    final long timestamp;
    final String content;

    WordsEngineDownloadListener(WordsEngineUpdateListener owner, String tempPath, String expectedMd5, String targetPath, long timestamp, String content) {
        this.owner = owner;
        this.tempPath = tempPath;
        this.expectedMd5 = expectedMd5;
        this.targetPath = targetPath;
        this.timestamp = timestamp;
        this.content = content;
    }

    @Override
    public void onStatus(int status, int responseCode, String[] args) {
        // Only status 4098 triggers verification. An empty or mismatching MD5 leaves the target
        // file as it was.
        if (status == 4098) {
            File downloadedFile = new File(tempPath);
            String downloadedMd5 = FileUtils.getFileMd5(downloadedFile);
            // The engine file is only replaced when the download matches the expected checksum
            if (!TextUtils.isEmpty(downloadedMd5) && downloadedMd5.equals(expectedMd5)) {
                // Settings change only after a successful copy. A failed copy keeps the old stored
                // timestamp, so a later offer with the same timestamp still passes the update
                // check.
                if (FileUtils.copyFile(tempPath, targetPath)) {
                    AppSettings.putLong("time_update_words_engine", timestamp);
                    AppSettings.putString("words_engine_content", content == null ? "" : content);
                    AppSettings.setWordsEngineLocalFileMd5(downloadedMd5);
                    HotwordUpdateActivity.initEnginePath();
                }
            }
        }
        // Every status except 4097 deletes the temporary file and its .tmp sibling, even after a
        // successful copy.
        if (status != 4097) {
            FileUtils.deleteFile(tempPath + ".tmp");
            FileUtils.deleteFile(tempPath);
        }
    }
}
