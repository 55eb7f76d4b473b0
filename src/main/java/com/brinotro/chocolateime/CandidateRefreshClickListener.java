/*
 * Click handler that closes the candidate view's voice popup and does nothing else.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateRefreshClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    CandidateRefreshClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.dismissVoicePopup();
    }
}
