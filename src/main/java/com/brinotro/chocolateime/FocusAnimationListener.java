/*
 * Starts the drawable's animation when the view gains focus while cloudState is 1. The view must
 * be an ImageView holding an AnimationDrawable, since both casts are unchecked and would throw
 * ClassCastException otherwise. Losing focus does nothing.
 */
package com.brinotro.chocolateime;

import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

class FocusAnimationListener implements View.OnFocusChangeListener {
    final CandidateView candidateView;

    FocusAnimationListener(CandidateView candidateView) {
        this.candidateView = candidateView;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (candidateView.cloudState == 1 && hasFocus && v != null) {
            final Drawable drawable = ((ImageView) v).getDrawable();
            if (drawable != null) {
                ((AnimationDrawable) drawable).start();
            }
        }
    }
}
