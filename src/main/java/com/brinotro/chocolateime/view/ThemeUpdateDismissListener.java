/*
 * Dismiss listener that tells LatinIME no dialog is showing once the dialog it is set on closes.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

import com.brinotro.chocolateime.LatinIME;

class ThemeUpdateDismissListener implements DialogInterface.OnDismissListener {
    final ThemeManager owner;

    ThemeUpdateDismissListener(ThemeManager owner) {
        this.owner = owner;
    }

    /**
     * Clears the showing flag however the dialog was dismissed.
     */
    public void onDismiss(DialogInterface dialog) {
        // ThemeUpdateOkListener and ThemeUpdateCancelListener both call dismiss, so on a shared
        // dialog each button reaches this reset.
        LatinIME.setDialogShowing(false);
    }
}
