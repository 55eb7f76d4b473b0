/*
 * Clears the pressed background of a word item view after a touch ends, but only while the owning
 * popup is still showing.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class WordItemResetRunnable implements Runnable {
    final WordItemTouchListener touchListener;
    final View view;

    WordItemResetRunnable(WordItemTouchListener touchListener, View view) {
        this.touchListener = touchListener;
        this.view = view;
    }

    @Override
    public void run() {
        if (touchListener.adapter.popup.isShowing()) {
            view.setBackgroundDrawable(null);
        }
    }
}
