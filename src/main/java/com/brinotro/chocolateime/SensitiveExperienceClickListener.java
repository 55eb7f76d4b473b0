/*
 * Flips checkBox1 on each click, stores the new state under
 * scene_sensitive_experience_improvement, then passes the same state to updateAutoHintEnabled. The
 * setting is saved before that call.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class SensitiveExperienceClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    SensitiveExperienceClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.checkBox1.setChecked(!candidateView.checkBox1.isChecked());
        AppSettings.putBoolean("scene_sensitive_experience_improvement", candidateView.checkBox1.isChecked());
        candidateView.updateAutoHintEnabled(candidateView.checkBox1.isChecked());
    }
}
