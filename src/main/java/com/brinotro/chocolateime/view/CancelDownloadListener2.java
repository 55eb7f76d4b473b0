/*
 * Negative button of the mobile-data download confirmation; it dismisses the popup's current
 * dialog, so no download is started.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class CancelDownloadListener2 implements android.content.DialogInterface.OnClickListener {

    final ThemeSelectionPopup2 popup;

    CancelDownloadListener2(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        popup.dialog.dismiss();
    }
}
