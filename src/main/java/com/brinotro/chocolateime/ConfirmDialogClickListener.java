/*
 * Dialog button handler that asks the candidate view to show its installing dialog. It does not
 * dismiss the clicked dialog itself.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class ConfirmDialogClickListener implements DialogInterface.OnClickListener {
    final CandidateView candidateView;

    ConfirmDialogClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        candidateView.showInstallingDialog();
    }
}
