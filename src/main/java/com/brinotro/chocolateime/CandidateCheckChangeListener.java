/*
 * Passes each checked-state change of a compound button straight to the SceneWordManager
 * singleton's toggleReceiver, unchanged.
 */
package com.brinotro.chocolateime;

import android.widget.CompoundButton;

import com.brinotro.chocolateime.cloudword.SceneWordManager;

class CandidateCheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final CandidateView candidateView;

    CandidateCheckChangeListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        SceneWordManager.getInstance().toggleReceiver(isChecked);
    }
}
