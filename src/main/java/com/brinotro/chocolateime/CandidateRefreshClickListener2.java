/*
 * Every click on the attached view calls flipPage(0) on the candidate view, whichever view was
 * clicked.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateRefreshClickListener2 implements View.OnClickListener {
    final CandidateView candidateView;

    CandidateRefreshClickListener2(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.flipPage(0);
    }
}
