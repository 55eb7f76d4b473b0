/*
 * Dialog button handler whose click only dismisses the dialog. The stored candidate view is not
 * used by it.
 */
package com.brinotro.chocolateime;

import android.content.DialogInterface;

class DialogDismissListener2 implements DialogInterface.OnClickListener {
    final CandidateView candidateView;

    DialogDismissListener2(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
