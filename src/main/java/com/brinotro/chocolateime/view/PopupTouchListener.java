/*
 * Sends every touch on the view to the add-word window's gesture detector. The detector's result
 * is returned, so a touch counts as consumed only when the detector handles it.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

class PopupTouchListener implements View.OnTouchListener {
    final AddWordPopWindow popup;

    PopupTouchListener(AddWordPopWindow popup) {
        this.popup = popup;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        return popup.gestureDetector.onTouchEvent(event);
    }
}
