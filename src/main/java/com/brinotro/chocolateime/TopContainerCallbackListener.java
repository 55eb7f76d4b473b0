package com.brinotro.chocolateime;

import com.brinotro.chocolateime.view.MenuPanel;

/**
 * Confirming the menu panel recomputes the second level menu width.
 */
class TopContainerCallbackListener implements MenuPanel.Callback {
    final CandidateViewTopContainer topContainer;

    TopContainerCallbackListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public void onConfirm() {
        topContainer.updateSecondLevelMenuWidth();
    }
}
