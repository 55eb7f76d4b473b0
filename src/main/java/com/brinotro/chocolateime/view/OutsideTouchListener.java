/*
 * Touch interceptor installed by BasePopupWindow2.refresh: it stops repeat delete on finger up,
 * tracks the down position, and consumes touches that land on the candidate strip's top candidate
 * view.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.octopusime.R;

class OutsideTouchListener implements android.view.View.OnTouchListener
{
    final BasePopupWindow2 popupWindow;

    OutsideTouchListener(BasePopupWindow2 popupWindow)
    {
        this.popupWindow = popupWindow;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event)
    {
        // Action 1 is ACTION_UP; removing message 0 stops the handler's repeat-delete loop.
        if (event.getAction() == 1)
        {
            popupWindow.handler.removeMessages(0);
        }
        int left = (int)event.getX() + LatinIME.getKeyboardOffsetX();
        int top = (int)event.getY();
        int act = event.getAction();
        // ACTION_DOWN (0) records y and ACTION_OUTSIDE (4) clears it.
        if (act == 0)
        {
            popupWindow.touchY = top;
        } else
        if (act == 4)
        {
            popupWindow.touchY = 0;
        }
        View cv = popupWindow.ime.getCandidateView().findViewById(R.id.candidate_top_candidate);
        // An event at 0,0 in event coordinates is passed through.
        if (left == LatinIME.getKeyboardOffsetX() && top == 0)
            return false;
        // Consumed only when x and both the current and the recorded down y, negated, fall inside
        // cv's bounds: with cv spanning 0 to 60, a touch at y -30 gives 30 and is consumed.
        if (left >= cv.getLeft() && left <= cv.getRight() && -top >= cv.getTop() && -top <= cv.getBottom() && -popupWindow.touchY >= cv.getTop() && -popupWindow.touchY <= cv.getBottom())
            return true;
        if (left >= 0 && left <= popupWindow.getWidth() && top >= 0 && top <= popupWindow.getHeight())
        {
            // touches inside the popup are not intercepted either
        }
        return false;
    }
}
