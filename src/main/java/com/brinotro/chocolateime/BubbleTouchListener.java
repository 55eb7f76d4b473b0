/*
 * Passes every touch event on a bubble's text, of any action, to its tutorial's advance and
 * consumes it so the view beneath never receives it.
 */
package com.brinotro.chocolateime;

import android.view.MotionEvent;
import android.view.View;

class BubbleTouchListener implements View.OnTouchListener {

    final BubbleTutorial.Bubble bubble;

    BubbleTouchListener(BubbleTutorial.Bubble bubble) {
        this.bubble = bubble;
    }

    public boolean onTouch(View v, MotionEvent event) {
        bubble.tutorial.advance();
        return true;
    }
}
