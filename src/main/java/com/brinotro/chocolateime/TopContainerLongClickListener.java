package com.brinotro.chocolateime;

import android.view.View;

/**
 * Long-press handler for the top container. While input is not blocked, it opens the function menu
 * and sets touchConsumed, but only when the pressed view is the function button and the candidate
 * state is idle.
 */
class TopContainerLongClickListener implements View.OnLongClickListener {
    final CandidateViewTopContainer topContainer;

    TopContainerLongClickListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public boolean onLongClick(View v) {
        if (!topContainer.inputService.isInputBlocked(false)) {
            if (v == topContainer.functionButton && topContainer.isCandidateStateIdle()) {
                topContainer.inputService.showFunctionMenu();
                topContainer.touchConsumed = true;
            }
        }
        // Returns true even when nothing happened, so every long press is consumed.
        return true;
    }
}
