/*
 * Gives word items pressed feedback. On touch-down it sets the theme's pressed background and
 * reapplies the item padding. On up or cancel it posts a reset that clears the background 100 ms
 * later. It returns false so the item's click and long-click listeners still receive the events.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.octopusime.R;

class WordItemTouchListener implements View.OnTouchListener {
    final CustomWordPopup.WordAdapter adapter;

    WordItemTouchListener(CustomWordPopup.WordAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        // Action 0 is ACTION_DOWN; actions 1 and 3 below are ACTION_UP and ACTION_CANCEL.
        if (event.getAction() == 0) {
            view.setBackgroundDrawable(KeyboardTheme.pressedBackground);
            // Padding is set again because setting a background drawable can replace the view's
            // padding with the drawable's own.
            view.setPadding(this.adapter.popup.context.getResources().getDimensionPixelSize(R.dimen.private_word_list_item_horizontal_padding),
                    this.adapter.popup.context.getResources().getDimensionPixelSize(R.dimen.private_word_list_item_vertical_padding),
                    this.adapter.popup.context.getResources().getDimensionPixelSize(R.dimen.private_word_list_item_horizontal_padding),
                    this.adapter.popup.context.getResources().getDimensionPixelSize(R.dimen.private_word_list_item_vertical_padding));

        }
        if (event.getAction() == 1 || event.getAction() == 3) {
            // The pressed look stays for 100 ms after release before the reset runs on the IME's
            // handler.
            ChocolateIME.handler.postDelayed(new WordItemResetRunnable(this, view), 100L);
        }
        return false;
    }
}
