/*
 * Hides any toast on each touch. On finger up it removes pending message 0 from the popup's
 * handler, such as the one CandidateLongPressListener posts 150 ms after a long press. It returns
 * false, so other handling continues.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

class CandidateTouchReleaseListener implements View.OnTouchListener {
    final EmojiPopupWindow owner;

    CandidateTouchReleaseListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.hideToast();
        if (event.getAction() == MotionEvent.ACTION_UP) {
            owner.handler.removeMessages(0);
        }
        return false;
    }
}
