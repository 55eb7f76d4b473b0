/*
 * Notifies the input method of every touch on the view and returns false, so the view still
 * handles the event normally.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

class ImeTouchListener implements View.OnTouchListener {
    final LatinIME ime;

    ImeTouchListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ime.onInputViewTouched();
        return false;
    }
}
