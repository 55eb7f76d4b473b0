/*
 * Handles the result of a hot word update check. It first closes the activity's open dialog, then
 * either starts a download of a newer word file or shows a message dialog. Download status is
 * forwarded through HotwordDownloadCallback to the activity's handler. The message dialog replaces
 * the activity's dialog field, so later code sees the new dialog.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.SuggestionCallback;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import java.io.File;

class HotwordCheckCallback implements SuggestionCallback {
    final HotwordUpdateActivity activity;

    HotwordCheckCallback(HotwordUpdateActivity activity) {
        this.activity = activity;
    }

    public void onSuggestion(int result, String content, long time, String url) {
        // If the dialog was already closed, the result is dropped, so closing the dialog early
        // works as a cancel.
        if(this.activity.dialog.isShowing()) {
            this.activity.dialog.dismiss();
        } else {
            return;
        }

        // A download is considered only when no local file exists or its stored time stamp is
        // older than the server time, e.g. stored 100 and server 200 starts a download when a URL
        // is given.
        if(!(new File(ChocolateIME.updateWordsPath)).exists() || AppSettings.getTimeStamp(ChocolateIME.updateWordsPath) < time) {
            if(url != null) {
                DownloadManager.getInstance().download(url, ChocolateIME.appContext.getFilesDir().toString(), "update_words.bin", ChocolateIME.appContext.getString(R.string.hot_word), content, time, true, true, true, new HotwordDownloadCallback(this));
                return;
            }

            String message;
            // Result 0 without a URL, or with nothing newer, reports that there are no new hot
            // words; any other result reports a network error.
            if(result == 0) {
                message = ChocolateIME.appContext.getString(R.string.no_new_hotword);
            } else {
                message = ChocolateIME.appContext.getString(R.string.network_connect_error);
            }

            if(this.activity.dialog != null) {
                this.activity.dialog.dismiss();
            }

            this.activity.dialog = new CustomDialog(this.activity);
            this.activity.dialog.setTitle(R.string.hotword_update);
            this.activity.dialog.showMessage(message);
            this.activity.dialog.setNegativeButton(R.string.ok, new HotwordCheckDismissListener(this));
            this.activity.dialog.show();
        } else {
            String message;
            if(result == 0) {
                message = ChocolateIME.appContext.getString(R.string.no_new_hotword);
            } else {
                message = ChocolateIME.appContext.getString(R.string.network_connect_error);
            }

            if(this.activity.dialog != null) {
                this.activity.dialog.dismiss();
            }

            this.activity.dialog = new CustomDialog(this.activity);
            this.activity.dialog.setTitle(R.string.hotword_update);
            this.activity.dialog.showMessage(message);
            this.activity.dialog.setNegativeButton(R.string.ok, new HotwordCheckDismissListener(this));
            this.activity.dialog.show();
        }

    }
}
