/*
 * Sets the candidate view's handwritingActive flag to false each time the handwriting board
 * invokes its dismiss callback.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.handwriting.HandwritingBoard;

class HandwritingCallback implements HandwritingBoard.Dismissible {
    final CandidateView candidateView;

    HandwritingCallback(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onDismiss() {
        candidateView.handwritingActive = false;
    }
}
