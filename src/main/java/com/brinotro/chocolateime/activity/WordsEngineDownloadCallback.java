/*
 * Finishes a words engine download. For status 4098 it checks the temp file's MD5 against the one
 * saved by the check step and copies it over the engine file, then records time, content and MD5
 * and broadcasts a change. A failed check or copy, and every other status, go to the activity's
 * handler as messages.
 */
package com.brinotro.chocolateime.activity;

import android.text.TextUtils;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.cloudword.StatusListener;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;

import java.io.File;

class WordsEngineDownloadCallback implements StatusListener {
    final WordsEngineCheckCallback owner;
    final long time;
    final String content;

    WordsEngineDownloadCallback(WordsEngineCheckCallback owner, long time, String content) {
        this.owner = owner;
        this.time = time;
        this.content = content;
    }

    public void onStatus(int status, int detail, String[] args) {
        if(status == 4098) {
            boolean copied = false;
            String expectedMd5 = AppSettings.getString("words_engine_file_md5", "");
            String actualMd5 = FileUtils.getFileMd5(new File(HotwordUpdateActivity.HOTWORD_TEMP_FILE_PATH));
            // The copy is tried only after the MD5 matches, so a download with a missing or
            // different checksum never replaces the engine file.
            if(!TextUtils.isEmpty(actualMd5) && actualMd5.equals(expectedMd5) && FileUtils.copyFile(HotwordUpdateActivity.HOTWORD_TEMP_FILE_PATH, HotwordUpdateActivity.HOTWORD_FILE_PATH)) {
                AppSettings.setWordsEngineLocalFileMd5(expectedMd5);
                copied = true;
            }

            if(!copied) {
                this.owner.activity.handler.sendEmptyMessage(4);
            } else {
                AppSettings.putLong("time_update_words_engine", this.time);
                String savedContent = this.content;
                // A null content is stored as an empty string.
                if(this.content == null) {
                    savedContent = "";
                }

                AppSettings.putString("words_engine_content", savedContent);
                ChocolateIME.broadcastAction("android.net.conn.WORDS_ENGINE_CHANGE");
            }
        } else {
            this.owner.activity.handler.sendEmptyMessage(status);
        }

        // Temp files are kept for status 4097 and removed for every other status, including after
        // a successful copy.
        if(status != 4097) {
            FileUtils.deleteFile(HotwordUpdateActivity.HOTWORD_TEMP_FILE_PATH + ".tmp");
            FileUtils.deleteFile(HotwordUpdateActivity.HOTWORD_TEMP_FILE_PATH);
        }

    }
}
