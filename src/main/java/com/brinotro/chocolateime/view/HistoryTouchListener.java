/*
 * On finger up or cancel over a GIF cell, closes any GIF detail popup and sends message 0 to
 * uiHandler. Returning false leaves click and long-click handling untouched.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

class HistoryTouchListener implements View.OnTouchListener {
    final EmojiPopupWindow.GifAdapter holder;

    HistoryTouchListener(EmojiPopupWindow.GifAdapter holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (holder.owner.gifDetailPopup != null) {
                holder.owner.gifDetailPopup.dismiss();
            }
            holder.owner.uiHandler.sendEmptyMessage(0);
        }
        return false;
    }
}
