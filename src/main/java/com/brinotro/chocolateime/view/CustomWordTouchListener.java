/*
 * Touch filter for the word list: once the popup's confirmDialog is non-null, every list touch is
 * consumed; otherwise touches pass through.
 */
package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

class CustomWordTouchListener implements View.OnTouchListener {
    final CustomWordPopup owner;

    CustomWordTouchListener(CustomWordPopup owner) {
        this.owner = owner;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (null != owner.confirmDialog) {
            return true;
        }
        return false;
    }
}
