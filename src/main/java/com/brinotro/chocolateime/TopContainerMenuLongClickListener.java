/*
 * Long-press handler for a top-container menu button. Unless the back key consumes the press or
 * input is blocked, it triggers onMenuLongClick and shows a tooltip on the pressed view with the
 * value 3.
 */
package com.brinotro.chocolateime;

import android.view.View;

class TopContainerMenuLongClickListener implements View.OnLongClickListener {
    final CandidateViewTopContainer topContainer;

    TopContainerMenuLongClickListener(CandidateViewTopContainer topContainer) {
        this.topContainer = topContainer;
    }

    @Override
    public boolean onLongClick(View v) {
        if (topContainer.handleBackKey()) {
            // Returning false in these two cases leaves the press unconsumed, so a normal click
            // can still follow it.
            return false;
        }
        if (topContainer.inputService.isInputBlocked(false)) {
            return false;
        }
        topContainer.inputService.onMenuLongClick();
        topContainer.showToolTip(v, 3);
        return true;
    }
}
