/*
 * Dialog button handler that applies the candidate word fixed at construction to the input method,
 * then dismisses the dialog. The word is applied before the dialog closes.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class CandidateApplyClickListener implements DialogInterface.OnClickListener {
    final LatinIME ime;
    final Engine.FlagWord candidate;

    CandidateApplyClickListener(LatinIME ime, Engine.FlagWord candidate) {
        this.ime = ime;
        this.candidate = candidate;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ime.applySuggestion(candidate);
        dialog.dismiss();
    }
}
