/*
 * Handles clicks on a cloud control of the candidate view. When getCloudSuggestionsState reports 2
 * or more, it plays key feedback and asks candidateSibling to select code 65537.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateCloudClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    CandidateCloudClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        int cloudState = candidateView.getCloudSuggestionsState();
        // States below 2 make the click do nothing.
        if (cloudState >= 2) {
            candidateView.latinIme.playKeyFeedback();
            candidateView.candidateSibling.selectCandidate2(65537);
        }
    }
}
