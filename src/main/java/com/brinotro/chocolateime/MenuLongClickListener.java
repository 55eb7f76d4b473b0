/*
 * Long press shows tooltip 0 and consumes the event, unless the container handles it as a back
 * action, in which case false is returned.
 */
package com.brinotro.chocolateime;

import android.view.View;

class MenuLongClickListener implements View.OnLongClickListener {
    final CandidateViewTopContainer container;

    MenuLongClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.container.handleBackKey()) {
            return false;
        }
        this.container.showToolTip(v, 0);
        return true;
    }
}
