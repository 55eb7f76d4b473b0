/*
 * Dialog button handler that only dismisses its own dialog. The candidate view given at
 * construction is stored but never read.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DialogDismissListener implements DialogInterface.OnClickListener {
    final CandidateView candidateView;

    DialogDismissListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
