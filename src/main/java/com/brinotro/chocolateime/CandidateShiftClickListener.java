/*
 * Click handler that turns the candidate page by calling flipPage with 1, the same value a
 * leftward swipe uses.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateShiftClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    CandidateShiftClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.flipPage(1);
    }
}
