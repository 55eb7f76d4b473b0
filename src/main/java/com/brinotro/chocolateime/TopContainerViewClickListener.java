/*
 * Click handler that passes the clicked view to the top container's tryShowPopup, with no back-key
 * or selection checks first.
 */
package com.brinotro.chocolateime;

import android.view.View;

class TopContainerViewClickListener implements View.OnClickListener {
    final CandidateViewTopContainer topContainer;

    TopContainerViewClickListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public void onClick(View v) {
        topContainer.tryShowPopup(v);
    }
}
