/*
 * Dialog button handler bound to one Engine.FlagWord. On click it passes that word's score to
 * toggleAssociationSetting and then closes the dialog.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class CandidateSuggestionDialogListener implements DialogInterface.OnClickListener {
    final CandidateView candidateView;
    /**
     * Captured at construction; only its score is read.
     */
    final Engine.FlagWord suggestion;

    CandidateSuggestionDialogListener(CandidateView candidateView, Engine.FlagWord suggestion) {
        this.candidateView = candidateView;
        this.suggestion = suggestion;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        candidateView.toggleAssociationSetting(suggestion.score);
        dialog.dismiss();
    }
}
