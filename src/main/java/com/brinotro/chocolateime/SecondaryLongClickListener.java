/*
 * Long press shows tooltip 1 and returns true; it returns false with no tooltip when the container
 * takes a back action or selectView handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

class SecondaryLongClickListener implements View.OnLongClickListener {
    final CandidateViewTopContainer container;

    SecondaryLongClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.container.handleBackKey()) {
            return false;
        }
        if (!this.container.selectView(v)) {
            this.container.showToolTip(v, 1);
            return true;
        }
        return false;
    }
}
