/*
 * List item handler that passes the clicked position to the IME's selectVoiceItem. It then redraws
 * the candidate view and closes the voice popup.
 */
package com.brinotro.chocolateime;

import android.view.View;
import android.widget.AdapterView;

class CandidateSelectItemClickListener implements AdapterView.OnItemClickListener {
    final CandidateView candidateView;

    CandidateSelectItemClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        candidateView.latinIme.selectVoiceItem(position);
        // Invalidation comes after the selection, so the redraw reflects whatever state
        // selectVoiceItem changed.
        candidateView.invalidate();
        candidateView.dismissVoicePopup();
    }
}
