/*
 * Accepting the auto-download dialog closes it, stores auto_download_gif as true in AppSettings,
 * and sends message 0 to the popup's uiHandler.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.util2.AppSettings;

class GifDownloadConfirmListener implements DialogInterface.OnClickListener {
    final EmojiPopupWindow owner;

    GifDownloadConfirmListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        AppSettings.putBoolean("auto_download_gif", true);
        owner.uiHandler.sendEmptyMessage(0);
    }
}
