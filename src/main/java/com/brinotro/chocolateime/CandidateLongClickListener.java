/*
 * A long click commits pending text only while the composing cursor is hidden: it turns composing
 * editing off and commits, then consumes the click. With the cursor visible it returns false,
 * leaving the long click unconsumed.
 */
package com.brinotro.chocolateime;

import android.view.View;

class CandidateLongClickListener implements View.OnLongClickListener {
    final CandidateView candidateView;

    CandidateLongClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public boolean onLongClick(View v) {
        boolean result = false;
        if (!candidateView.isComposingCursorVisible()) {
            candidateView.latinIme.setComposingEditing(false);
            candidateView.commitPendingText();
            result = true;
        }
        return result;
    }
}
