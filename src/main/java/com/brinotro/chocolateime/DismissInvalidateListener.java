/*
 * When a dialog is dismissed, redraws the candidate view if one exists, so it repaints once the
 * dialog is gone.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DismissInvalidateListener implements DialogInterface.OnDismissListener {
    final LatinIME ime;

    DismissInvalidateListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (ime.candidateView != null) {
            ime.candidateView.invalidate();
        }
    }
}
