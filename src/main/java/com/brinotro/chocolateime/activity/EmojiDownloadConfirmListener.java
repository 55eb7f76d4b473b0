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
        // Copies the emoji package's fixed download link, then opens it in the browser.
        activity.copyEmojiDownloadLink("http://ime.example/repository/emoji_res_os9/emoji.em");
        activity.openEmojiDownloadPage();
    }
}
