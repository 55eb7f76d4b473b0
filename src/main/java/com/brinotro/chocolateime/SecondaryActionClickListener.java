/*
 * Click runs the input service's secondary action unless the container consumes it as a back
 * action or selectView handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

class SecondaryActionClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    SecondaryActionClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            this.container.inputService.performSecondaryAction();
        }
    }
}
