/*
 * Dismisses the input method's popup on any touch, then lets the event continue.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

class HideOnTouchListener implements View.OnTouchListener {
    final LatinIME ime;
    
    HideOnTouchListener(LatinIME ime) {
        this.ime = ime;
    }
    
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ime.dismissPopup();
        // Returning false leaves the touch unconsumed, so the view still handles it.
        return false;
    }
}
