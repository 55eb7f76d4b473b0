/*
 * Dialog button handler that calls showBackgroundDownloadDialog on the candidate view. It does not
 * dismiss the clicked dialog itself.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DialogActionClickListener implements DialogInterface.OnClickListener {
    final CandidateView candidateView;

    DialogActionClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        candidateView.showBackgroundDownloadDialog();
    }
}
