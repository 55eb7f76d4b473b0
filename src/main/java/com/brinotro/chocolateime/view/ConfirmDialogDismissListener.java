/*
 * Closes a confirm dialog from its button and clears the popup's confirmDialog field, so the popup
 * no longer points at the dismissed dialog.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class ConfirmDialogDismissListener implements DialogInterface.OnClickListener {
    final CustomWordPopup popup;

    ConfirmDialogDismissListener(CustomWordPopup popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        popup.confirmDialog = null;
    }
}
