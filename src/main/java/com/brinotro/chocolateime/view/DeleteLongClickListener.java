/*
 * A long press on the owner popup's delete key posts message 0 to its handler.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class DeleteLongClickListener implements View.OnLongClickListener {
    final EditTextPopup owner;

    DeleteLongClickListener(EditTextPopup owner) {
        this.owner = owner;
    }
    @Override
    public boolean onLongClick(View v) {
        owner.handler.sendEmptyMessage(0);
        // Returning false leaves the long press unconsumed.
        return false;
    }
}
