/*
 * Long-press handler that hides any toast and posts message 0 to the popup's handler after 150 ms.
 * Returning false does not consume the long press.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class CandidateLongPressListener implements View.OnLongClickListener {
    final EmojiPopupWindow owner;

    CandidateLongPressListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.hideToast();
        owner.handler.sendEmptyMessageDelayed(0, 150L);
        return false;
    }
}
