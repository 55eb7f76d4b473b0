package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Hands the popup's touches to its gesture detector: a tap adds the word, a fling slides the
 * popup.
 */
class AddWordTouchInterceptor implements View.OnTouchListener {
    final AddWordPopWindow owner;

    AddWordTouchInterceptor(AddWordPopWindow owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return owner.gestureDetector.onTouchEvent(event);
    }
}
