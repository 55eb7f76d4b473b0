/*
 * Click handler that plays feedback and then commits any pending IME text. With nothing pending,
 * it commits or resets the composing text, but only while the composing cursor is hidden.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateMenuClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    CandidateMenuClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.latinIme.playClickFeedback();
        if (candidateView.latinIme.hasPendingText()) {
            candidateView.commitPendingText();
        } else if (!candidateView.isComposingCursorVisible()) {
            candidateView.commitOrResetComposing();
        }
    }
}
