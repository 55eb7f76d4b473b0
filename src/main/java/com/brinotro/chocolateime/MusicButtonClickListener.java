/*
 * Click runs the input service's tool action, skipped when the container consumes it as a back
 * action or selectView handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

class MusicButtonClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    MusicButtonClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            this.container.inputService.performToolAction();
        }
    }
}
