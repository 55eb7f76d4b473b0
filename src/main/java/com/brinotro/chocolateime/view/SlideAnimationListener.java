/*
 * Tracks the second-level menu's slide animation. When it ends, the right-slide flag is cleared
 * and the menu is left scrolled offset pixels to the left. It then either restores a scroll
 * between the two given positions or shows a sort hint.
 */
package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

import com.brinotro.chocolateime.util2.AppSettings;

class SlideAnimationListener implements Animation.AnimationListener {
    final SecondLevelMenu menu;
    final int offset;
    final int restoreFrom;
    final int restoreTo;

    SlideAnimationListener(SecondLevelMenu menu, int offset, int restoreFrom, int restoreTo) {
        this.menu = menu;
        this.offset = offset;
        this.restoreFrom = restoreFrom;
        this.restoreTo = restoreTo;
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
        AppSettings.setTopAnimationToRight(false);
        menu.container.clearAnimation();
        menu.scrollTo(-this.offset, 0);
        menu.isAnimationEnd = true;
        // While touches are blocked, the restore scroll runs and the hint is skipped.
        if (menu.touchBlocked) {
            menu.animateScrollRestore(this.restoreFrom, this.restoreTo);
        } else if (!AppSettings.containsPreference("octopus_toast_tool_sort_custom")) {
            // Show the sort hint only once
            AppSettings.putBoolean("octopus_toast_tool_sort_custom", false);
            // The key written just above makes this branch run at most once. Only the key's
            // presence is checked, never its stored value.
            menu.showSortMoreToast(menu.layoutWidth);
        }
    }
}
