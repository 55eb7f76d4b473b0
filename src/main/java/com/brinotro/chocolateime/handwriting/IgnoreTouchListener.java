/*
 * Consumes every touch on the gesture view, so its onTouchEvent is skipped; HandwritingBoard feeds
 * that view through dispatchTouchEvent instead.
 */
package com.brinotro.chocolateime.handwriting;

import android.view.MotionEvent;
import android.view.View;

class IgnoreTouchListener implements View.OnTouchListener
{
    final HandwritingBoard owner;

    IgnoreTouchListener(HandwritingBoard handwritingBoard)
    {
        owner = handwritingBoard;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
