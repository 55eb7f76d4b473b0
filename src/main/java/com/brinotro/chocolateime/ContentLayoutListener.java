/*
 * One-shot listener on the popup content: after a layout pass it posts a SelectItemRunnable 100 ms
 * later, then unregisters itself so later layouts post nothing more.
 */
package com.brinotro.chocolateime;

import android.view.ViewTreeObserver;

class ContentLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final CandidateViewTopContainer container;

    ContentLayoutListener(CandidateViewTopContainer container) {
        this.container = container;
    }

    @Override
    public void onGlobalLayout() {
        ChocolateIME.handler.postDelayed(new SelectItemRunnable(this), 100L);
        this.container.popup.getContentView().getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
