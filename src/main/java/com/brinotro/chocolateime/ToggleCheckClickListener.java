/*
 * Flips checkBox3 on each click, saves the result with setSceneSensitiveStatus, applies it through
 * updateSceneSensitiveEnabled and redraws. The setting is stored before the update runs.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class ToggleCheckClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    ToggleCheckClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.checkBox3.setChecked(!candidateView.checkBox3.isChecked());
        AppSettings.setSceneSensitiveStatus(candidateView.checkBox3.isChecked());
        candidateView.updateSceneSensitiveEnabled(candidateView.checkBox3.isChecked());
        candidateView.invalidate();
    }
}
