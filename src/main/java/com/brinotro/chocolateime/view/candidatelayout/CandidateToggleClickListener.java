/*
 * On a click, plays click feedback and reads the hide-suggestion view's display status. A status
 * of 0 makes the IME expand the candidates and marks the layout initialized; any other status
 * collapses them through the candidate view.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.View;

/**
 * Expanded toggle click listener.
 *
 */
class CandidateToggleClickListener implements View.OnClickListener {
    final CandidateLayout layout;

    CandidateToggleClickListener(CandidateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.ime.playClickFeedback();
        int display = layout.hideSuggestionView.getCurDisplayStatus();

        if (display == 0) {
            layout.ime.expandCandidates();
            layout.initialized = true;
        } else {
            layout.candidateView.collapseCandidates();
        }
    }
}
