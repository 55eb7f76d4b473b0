/*
 * Dialog button handler that closes the dialog on any button. It keeps a candidate view reference
 * that the click ignores.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DialogDismissListener3 implements DialogInterface.OnClickListener {
    final CandidateView candidateView;

    DialogDismissListener3(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
