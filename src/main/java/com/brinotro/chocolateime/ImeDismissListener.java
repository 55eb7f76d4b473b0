/*
 * Once its dialog is dismissed, asks the candidate view to redraw, skipping this when no candidate
 * view exists.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class ImeDismissListener implements DialogInterface.OnDismissListener {
    final LatinIME ime;

    ImeDismissListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (ime.candidateView != null) {
            ime.candidateView.invalidate();
        }
    }
}
