/*
 * Tracks a reset animation on the second-level menu. isAnimationEnd is false while the animation
 * runs; at the end both top-animation flags are cleared and the menu scrolls back to its origin.
 */
package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

import com.brinotro.chocolateime.util2.AppSettings;

class ResetAnimationListener implements Animation.AnimationListener {
    final SecondLevelMenu menu;

    ResetAnimationListener(SecondLevelMenu menu) {
        this.menu = menu;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        menu.isAnimationEnd = false;
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        AppSettings.setTopAnimationToLeft(false);
        AppSettings.setTopAnimationAction(false);
        menu.container.clearAnimation();
        menu.scrollTo(0, 0);
        // Set last, so isAnimationEnd turns true only once the flags and scroll position are
        // final.
        menu.isAnimationEnd = true;
    }
}
