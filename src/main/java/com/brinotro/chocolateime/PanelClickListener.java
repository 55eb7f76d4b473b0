/*
 * Click opens the sound and vibration dialog on the ThemeManager passed at construction, unless
 * the container takes it as a back action or selectView handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.view.ThemeManager;

class PanelClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;
    final ThemeManager dialogs;

    PanelClickListener(CandidateViewTopContainer container, ThemeManager panel) {
        this.container = container;
        this.dialogs = panel;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            this.dialogs.showSoundVibrateDialog();
        }
    }
}
