/*
 * On a click, plays click feedback, asks the IME to reset its candidates, and then marks the
 * layout as initialized.
 */
package com.brinotro.chocolateime.view.candidatelayout;

import android.view.View;

/**
 * Reset toggle click listener.
 *
 */
class CandidateResetClickListener implements View.OnClickListener {
    final CandidateLayout layout;

    CandidateResetClickListener(CandidateLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        layout.ime.playClickFeedback();
        layout.ime.resetCandidates();
        layout.initialized = true;
    }
}
