/*
 * Gives emoji cells pressed feedback. A press sets the themed pressed background, and on up or
 * cancel ItemResetRunnable clears it 100 ms later, unless the cell is selected while tab 0 is
 * active.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;

class CandidateItemTouchListener implements View.OnTouchListener {
    final EmojiPopupWindow.EmojiAdapter holder;

    CandidateItemTouchListener(EmojiPopupWindow.EmojiAdapter holder) {
        this.holder = holder;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = true;
        holder.owner.hideToast();
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            view.setBackgroundDrawable(KeyboardTheme.pressedBackground);
            // Padding is set again because setBackgroundDrawable can replace the view's padding
            // with the drawable's own.
            view.setPadding(holder.paddingLeft, holder.paddingTop, holder.paddingRight, holder.paddingBottom);
        }
        if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cell left selected by a long press on tab 0 keeps its pressed background, and the
            // event is reported as consumed.
            if (holder.owner.emojiSelector.getSelectedId() == 0 && view.isSelected()) {
                return consumed;
            }
            ChocolateIME.handler.postDelayed(new ItemResetRunnable(this, view), 100L);
        }
        // All other events return false, so click and long-click handling still run.
        return false;
    }
}
