/*
 * Passes every touch to the board's current stroke view's onTouchEvent and reports the touch
 * consumed. Nothing is passed on once reset has nulled that view.
 */
package com.brinotro.chocolateime.handwriting;

import android.view.MotionEvent;
import android.view.View;

class StrokeTouchListener implements View.OnTouchListener
{

    final HandwritingBoard owner;

    StrokeTouchListener(HandwritingBoard handwritingBoard)

    {
        owner = handwritingBoard;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        if (owner.strokeView != null) {
            owner.strokeView.onTouchEvent(event);
        }
        return true;
    }
}
