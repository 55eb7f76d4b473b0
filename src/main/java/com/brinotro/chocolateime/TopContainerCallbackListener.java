/*
 * Theme manager callback that recomputes the top container's second-level menu width when
 * onConfirm fires.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.view.ThemeManager;

class TopContainerCallbackListener implements ThemeManager.Callback {
    final CandidateViewTopContainer topContainer;

    TopContainerCallbackListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public void onConfirm() {
        topContainer.updateSecondLevelMenuWidth();
    }
}
