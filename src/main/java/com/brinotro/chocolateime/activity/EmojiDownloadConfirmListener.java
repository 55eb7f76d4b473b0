package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class EmojiDownloadConfirmListener implements DialogInterface.OnClickListener {

    final GeekModeSpecialSettingsActivity activity;

    EmojiDownloadConfirmListener(GeekModeSpecialSettingsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
        // Starts the emoji package download from this fixed URL, then shows the loading dialog
        // while it runs.
        activity.downloadEmoji("http://ime.example/repository/emoji_res_os9/emoji.em");
        activity.showLoadingDialog();
    }
}
