/*
 * Passes each ValueAnimator frame to the owning AnimatedSkinDrawable, together with the animated
 * value unboxed as a float step.
 */
package com.brinotro.chocolateime.view;

import android.animation.ValueAnimator;

class AnimationUpdateListener implements ValueAnimator.AnimatorUpdateListener {

    final AnimatedSkinDrawable owner;

    AnimationUpdateListener(AnimatedSkinDrawable owner) {
        this.owner = owner;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        // The cast expects the animator to produce Float values; an animator of any other type
        // would throw ClassCastException here.
        final float step = (Float) animation.getAnimatedValue();
        owner.onAnimationUpdate(animation, step);
    }
}
