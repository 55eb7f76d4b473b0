/*
 * When called, releases everything HandwritingManager holds and clears its load thread reference;
 * the value passed in is ignored.
 */
package com.brinotro.chocolateime;

import com.brinotro.chocolateime.handwriting.HandwritingManager;
import com.brinotro.chocolateime.util2.ColorChangeListener;

class HandwritingCloseCallback implements ColorChangeListener {
    final LatinIME ime;

    HandwritingCloseCallback(LatinIME ime) {
        this.ime = ime;
    }

    @Override
    public void onColorChanged(int value) {
        // Resources are released before the thread reference is cleared.
        HandwritingManager.getInstance().releaseAll();
        HandwritingManager.loadThread = null;
    }
}
