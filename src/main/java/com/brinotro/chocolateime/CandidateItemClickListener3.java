/*
 * Passes the clicked adapter position straight to setHandwritingMode as the new mode, then
 * dismisses the candidate view's popups. The position is not range-checked here.
 */
package com.brinotro.chocolateime;

import android.view.View;
import android.widget.AdapterView;

class CandidateItemClickListener3 implements AdapterView.OnItemClickListener {
    final CandidateView candidateView;

    CandidateItemClickListener3(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        candidateView.setHandwritingMode(position);
        candidateView.dismissCandidatePopups();
    }
}
