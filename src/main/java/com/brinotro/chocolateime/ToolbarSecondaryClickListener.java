/*
 * Each click plays key feedback and passes the clicked view and engineListener to
 * handleOperationClick. It then hides the operation panel, so the panel closes after every
 * operation.
 */
package com.brinotro.chocolateime;

import android.view.View;

class ToolbarSecondaryClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    ToolbarSecondaryClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.latinIme.playKeyFeedback();
        candidateView.handleOperationClick(v, candidateView.engineListener);
        candidateView.hideOperationPanel();
    }
}
