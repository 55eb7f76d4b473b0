/*
 * Flips checkBox2 on each click and saves its new state under scene_sensitive_auto_hint. Reading
 * isChecked after setChecked stores the value just set.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class SensitiveAutoHintClickListener implements View.OnClickListener {
    final CandidateView candidateView;

    SensitiveAutoHintClickListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onClick(View v) {
        candidateView.checkBox2.setChecked(!candidateView.checkBox2.isChecked());
        AppSettings.putBoolean("scene_sensitive_auto_hint", candidateView.checkBox2.isChecked());
    }
}
