/*
 * List item handler for the candidate view. It plays click feedback, passes the clicked row's
 * position to setHandwritingMode and then closes the popups.
 */
package com.brinotro.chocolateime;

import android.view.View;
import android.widget.AdapterView;

class CandidateItemClickListener implements AdapterView.OnItemClickListener {
    final CandidateView candidateView;

    CandidateItemClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        candidateView.latinIme.playClickFeedback();
        // The position is used directly as the mode value, so row order has to match the mode
        // numbering.
        candidateView.setHandwritingMode(position);
        candidateView.dismissCandidatePopups();
    }
}
