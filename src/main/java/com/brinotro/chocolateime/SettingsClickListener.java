/*
 * Click opens settings through the input service unless the container takes it as a back action or
 * selectView handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

class SettingsClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    SettingsClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            this.container.inputService.openSettings();
        }
    }
}
