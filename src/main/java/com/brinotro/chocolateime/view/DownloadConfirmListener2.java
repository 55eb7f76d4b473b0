/*
 * Positive button of the no-Wi-Fi confirmation dialog: it calls startDownload directly and skips
 * the network checks in tryDownload.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class DownloadConfirmListener2 implements android.content.DialogInterface.OnClickListener {

    final ThemeSelectionPopup2 popup;

    DownloadConfirmListener2(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        popup.startDownload();
    }
}
