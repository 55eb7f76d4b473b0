/*
 * Click handler for the top container. A click consumed by handleBackKey or selectView(v) stops
 * there; any other click goes to the input service's onTopButtonClick.
 */
package com.brinotro.chocolateime;

import android.view.View;

class TopContainerClickListener implements View.OnClickListener {
    final CandidateViewTopContainer topContainer;

    TopContainerClickListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public void onClick(View v) {
        if (topContainer.handleBackKey()) {
            return;
        }
        if (topContainer.selectView(v)) {
            return;
        }
        topContainer.inputService.onTopButtonClick();
    }
}
