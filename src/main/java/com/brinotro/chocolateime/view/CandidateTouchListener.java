/*
 * Decides whether a touch on the popup reaches its gesture detector. A press that starts between
 * the bottom of the title menu and the top of the emoji selector arms pendingScroll. While it is
 * armed, the detector may consume the following moves. Lifting the finger clears pendingScroll,
 * pendingRefresh and pendingUpdate.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

class CandidateTouchListener implements View.OnTouchListener {
    final EmojiPopupWindow owner;

    CandidateTouchListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        owner.hideToast();
        // While the operation popup is open, every event except up is swallowed, so the content
        // underneath does not react.
        if (owner.operationPopup != null && owner.operationPopup.isShowing() && event.getAction() != MotionEvent.ACTION_UP) {
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            owner.pendingScroll = event.getY() > (float) owner.titleMenu.getBottom() && event.getY() < (float) (owner.getHeight() - owner.emojiSelector.getHeight());
        }
        // True is returned only when the press is armed, the detector handled the event and the
        // event is not an up. Every other case returns false and passes the event on.
        if (!owner.pendingScroll || !owner.gestureDetector.onTouchEvent(event) || event.getAction() == MotionEvent.ACTION_UP) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                owner.pendingRefresh = false;
                owner.pendingUpdate = false;
                owner.pendingScroll = false;
            }
            return false;
        }
        return true;
    }
}
