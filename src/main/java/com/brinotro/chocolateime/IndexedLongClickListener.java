/*
 * Long press shows the tooltip at the index given at construction and returns true only then; it
 * returns false when the container takes a back action or selectView handles the view.
 */
package com.brinotro.chocolateime;

import android.view.View;

class IndexedLongClickListener implements View.OnLongClickListener {
    final CandidateViewTopContainer container;
    final int toolIndex;

    IndexedLongClickListener(CandidateViewTopContainer container, int i) {
        this.container = container;
        this.toolIndex = i;
    }

    @Override
    public boolean onLongClick(View v) {
        if (this.container.handleBackKey()) {
            return false;
        }
        if (!this.container.selectView(v)) {
            this.container.showToolTip(v, this.toolIndex);
            return true;
        }
        return false;
    }
}
