/*
 * Click launches GeekActivity through the input service, but only when the container neither
 * consumes it as a back action nor handles the view in selectView.
 */
package com.brinotro.chocolateime;

import android.view.View;

import com.brinotro.chocolateime.activity.GeekActivity;

class GeekActivityClickListener implements View.OnClickListener {
    final CandidateViewTopContainer container;

    GeekActivityClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onClick(View v) {
        if (this.container.handleBackKey()) {
            return;
        }
        if (!this.container.selectView(v)) {
            this.container.inputService.launchActivity(GeekActivity.class);
        }
    }
}
