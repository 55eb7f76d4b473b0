/*
 * Redraws the candidate view by invalidating it each time the popup window it listens on is
 * dismissed.
 */
package com.brinotro.chocolateime;

import android.widget.PopupWindow;

class RedrawOnDismissListener implements PopupWindow.OnDismissListener {
    final CandidateView candidateView;

    RedrawOnDismissListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onDismiss() {
        candidateView.invalidate();
    }
}
