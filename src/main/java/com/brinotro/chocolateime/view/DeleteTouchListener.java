/*
 * When the finger lifts off the delete key, this clears the pending message 0 posted by the
 * long-press listener.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

class DeleteTouchListener implements View.OnTouchListener {
    final EditTextPopup owner;

    DeleteTouchListener(EditTextPopup owner) {
        this.owner = owner;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction()==MotionEvent.ACTION_UP) {
            owner.handler.removeMessages(0);
        }
        // Returning false lets the button's own click handling go on.
        return false;
    }
}
