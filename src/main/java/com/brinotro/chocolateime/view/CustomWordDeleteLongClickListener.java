/*
 * A long press on delete schedules handler message 0 after 150 ms; the popup removes it on touch
 * up or dismiss.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class CustomWordDeleteLongClickListener implements View.OnLongClickListener {
    final CustomWordPopup owner;

    CustomWordDeleteLongClickListener(CustomWordPopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onLongClick(View v) {
        owner.handler.sendEmptyMessageDelayed(0, 150L);
        return false;
    }
}
