/*
 * Consumes only touch events with action code 1, passing them to handleTouchUp.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

class TouchUpListener implements View.OnTouchListener {
    final LatinIME ime;

    TouchUpListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        boolean handled;
        if (event.getAction() == 1) {
            ime.handleTouchUp();
            handled = true;
        } else {
            // Any other action code passes through to the view.
            handled = false;
        }

        return handled;
    }
}
