/*
 * Decides whether a touch on the popup view is consumed: a press within one pixel of the padded
 * border, or an outside-touch event, is handled here.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

class KeyboardOutsideTouchListener implements View.OnTouchListener {
    final LatinIME ime;

    KeyboardOutsideTouchListener(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Coordinates are truncated to whole pixels before the edge test.
        int x = (int) event.getX();
        int y = (int) event.getY();
        // A press on the padded edge or outside the popup counts as handled
        return event.getAction() == 0 && (x <= ime.popupPadding.left + 1 || x >= v.getWidth() - ime.popupPadding.right - 1 || y <= ime.popupPadding.top + 1 || y >= v.getHeight() - ime.popupPadding.bottom - 1) || event.getAction() == 4;
    }
}
