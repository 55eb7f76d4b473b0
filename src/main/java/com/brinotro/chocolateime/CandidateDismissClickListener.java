/*
 * Click handler that closes the candidate view's popups through dismissCandidatePopups, whatever
 * view was clicked.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateDismissClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    CandidateDismissClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.dismissCandidatePopups();
    }
}
