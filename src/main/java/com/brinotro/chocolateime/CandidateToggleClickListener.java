/*
 * Click handler that closes all candidate popups through dismissCandidatePopups, ignoring which
 * view was clicked.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateToggleClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    CandidateToggleClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.dismissCandidatePopups();
    }
}
