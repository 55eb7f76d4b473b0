/*
 * Dismiss listener that invalidates the candidate view, when present, so it is drawn again after
 * the dialog closes.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class ImeDialogDismissListener implements DialogInterface.OnDismissListener {
    final LatinIME ime;

    ImeDialogDismissListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (ime.candidateView != null) {
            ime.candidateView.invalidate();
        }
    }
}
