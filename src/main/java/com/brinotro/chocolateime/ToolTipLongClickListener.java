/*
 * Long press shows tooltip 6 and returns true only when canShowPopup allows the view; unlike the
 * other long-press listeners it makes no handleBackKey call of its own.
 */
package com.brinotro.chocolateime;

import android.view.View;

class ToolTipLongClickListener implements View.OnLongClickListener {
    final CandidateViewTopContainer container;

    ToolTipLongClickListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.container.canShowPopup(v, true)) {
            this.container.showToolTip(v, 6);
            return true;
        }
        return false;
    }
}
