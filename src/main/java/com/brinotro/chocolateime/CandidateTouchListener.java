/*
 * Handles touch releases while isCandidateAvailable is true. A release whose x lies in the
 * right-hand icon strip of the shared composingEditText counts as a tap on that strip. It plays
 * key feedback, updates the cursor view, moves the cursor to the text end if the cursor is
 * visible, cancels the view's pending long press and consumes the event.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

class CandidateTouchListener implements View.OnTouchListener {
    final CandidateView candidateView;

    CandidateTouchListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean result = false;
        if (event.getAction() == MotionEvent.ACTION_UP && candidateView.isCandidateAvailable()) {
            int x = (int) event.getX();

            // The zone is measured from the right edge: width 600, icon 48 and padding 8 make any
            // x of 544 or more count.
            if (x >= CandidateView.composingEditText.getWidth() - CandidateView.composingIconWidth - CandidateView.composingDrawablePadding) {
                candidateView.latinIme.playKeyFeedback();
                candidateView.updateCursorView();
                if (CandidateView.composingEditText.isCursorVisible()) {
                    candidateView.composingTextCursorPos = CandidateView.composingEditText.getText().length();
                    CandidateView.composingEditText.setSelection(candidateView.composingTextCursorPos);
                }
                v.cancelLongPress();
                result = true;
            }
        }
        return result;
    }
}
