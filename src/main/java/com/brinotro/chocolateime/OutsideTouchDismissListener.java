/*
 * Hides the candidate view's operation panel when a touch is released outside six controls: the
 * contact and delete buttons and hint images 2, 4, 5 and 6. On ACTION_UP it builds a Rect from
 * each control's left, top, right and bottom and tests the release point against them. It always
 * returns false, so the touch is never consumed here.
 */
package com.brinotro.chocolateime;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

class OutsideTouchDismissListener implements View.OnTouchListener {
    final CandidateView candidateView;

    OutsideTouchDismissListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Event x and y are in the touched view's coordinates, while getLeft and the others
            // are relative to each control's parent. So the touched view is expected to be that
            // parent.
            final int x = (int) event.getX();
            final int y = (int) event.getY();
            // Rect.contains includes left and top but excludes right and bottom. A button spanning
            // 0 to 100 contains x = 99 but not x = 100, so a release on the right edge counts as
            // outside.
            final Rect copyRect = new Rect(
                    candidateView.contactButton.getLeft(),
                    candidateView.contactButton.getTop(),
                    candidateView.contactButton.getRight(),
                    candidateView.contactButton.getBottom());
            final Rect helloRect = new Rect(
                    candidateView.hintImage2.getLeft(),
                    candidateView.hintImage2.getTop(),
                    candidateView.hintImage2.getRight(),
                    candidateView.hintImage2.getBottom());
            final Rect thanksRect = new Rect(
                    candidateView.deleteButton.getLeft(),
                    candidateView.deleteButton.getTop(),
                    candidateView.deleteButton.getRight(),
                    candidateView.deleteButton.getBottom());
            final Rect vipRect = new Rect(
                    candidateView.hintImage4.getLeft(),
                    candidateView.hintImage4.getTop(),
                    candidateView.hintImage4.getRight(),
                    candidateView.hintImage4.getBottom());
            final Rect gotoFingerRect = new Rect(
                    candidateView.hintImage5.getLeft(),
                    candidateView.hintImage5.getTop(),
                    candidateView.hintImage5.getRight(),
                    candidateView.hintImage5.getBottom());
            final Rect coverRect = new Rect(
                    candidateView.hintImage6.getLeft(),
                    candidateView.hintImage6.getTop(),
                    candidateView.hintImage6.getRight(),
                    candidateView.hintImage6.getBottom());
            // A hit inside any one of the six rects keeps the panel open.
            if (!copyRect.contains(x, y) && !helloRect.contains(x, y)
                    && !thanksRect.contains(x, y) && !vipRect.contains(x, y)
                    && !gotoFingerRect.contains(x, y) && !coverRect.contains(x, y)) {
                candidateView.hideOperationPanel();
            }
        }
        return false;
    }
}
