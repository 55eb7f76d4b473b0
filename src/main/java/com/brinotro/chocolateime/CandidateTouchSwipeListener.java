/*
 * Turns horizontal drags on a candidate view into page flips, but only while its candidateState2
 * is 7. A down event stores the start X in touchX2 and clears isShowing. A move stores the current
 * X in touchY2 and sets isShowing once the travel reaches twice the density. An up event flips the
 * page if isShowing is set, then clears it.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

class CandidateTouchSwipeListener implements View.OnTouchListener {
    final CandidateView candidateView;

    CandidateTouchSwipeListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // In any other state, every event passes through untouched.
        if (candidateView.candidateState2 != 7) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                candidateView.isShowing = false;
                candidateView.touchX2 = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                candidateView.touchY2 = event.getX();
                float f = Math.abs(candidateView.touchY2 - candidateView.touchX2);
                // Both sides are cast to int. For example, density 2.0 gives a threshold of 4 px:
                // a move from x 100 to 103 stays below it, and a move to 104 counts as a drag.
                if ((int) f >= (int) (CandidateView.density * 2.0F)) {
                    candidateView.isShowing = true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (candidateView.isShowing) {
                    // A rightward drag flips with 0; a leftward or zero-length drag flips with 1.
                    if (candidateView.touchY2 > candidateView.touchX2) {
                        candidateView.flipPage(0);
                    } else {
                        candidateView.flipPage(1);
                    }
                }
                candidateView.isShowing = false;
                break;
            default:
                break;
        }
        // The method always returns false, so the view itself still receives every event.
        return false;
    }
}
