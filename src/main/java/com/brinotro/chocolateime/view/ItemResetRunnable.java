/*
 * Posted by CandidateItemTouchListener 100 ms after a release. It clears the cell's pressed
 * background, but only while the popup is still showing.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class ItemResetRunnable implements Runnable {
    final CandidateItemTouchListener parent;
    final View view;

    ItemResetRunnable(CandidateItemTouchListener parent, View view) {
        this.parent = parent;
        this.view = view;
    }

    @Override
    public void run() {
        if (parent.holder.owner.isShowing()) {
            view.setBackgroundDrawable(null);
        }
    }
}
