/*
 * Each click plays key feedback and then asks candidateSibling to select code 65536, the same code
 * the scroll gesture passes to selectCandidate2.
 */
package com.brinotro.chocolateime;

import android.view.View;

class ToolbarPrimaryClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    ToolbarPrimaryClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.latinIme.playKeyFeedback();
        candidateView.candidateSibling.selectCandidate2(65536);
    }
}
