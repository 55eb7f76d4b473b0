/*
 * Negative button of the buy dialog, labelled cancel or ok; it dismisses whatever dialog the popup
 * currently holds in its dialog field.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

class CancelDialogListener3 implements android.content.DialogInterface.OnClickListener {

    final ThemeSelectionPopup2 popup;

    CancelDialogListener3(ThemeSelectionPopup2 popup) {
        this.popup = popup;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        popup.dialog.dismiss();
    }
}
