/*
 * Keeps keywordHand shown only while its animation plays, then returns control to the window's
 * step sequence through courseHandler.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * The hand's tap on the top candidate; stepRunnable then runs keywordStep 2 after delayLongMs.
 */
class KeywordMoveListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	KeywordMoveListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// INVISIBLE rather than GONE keeps the hand's layout space, so hiding it does not move
		// neighbouring views.
		window.keywordHand.setVisibility(View.INVISIBLE);
		window.courseHandler.postDelayed(window.stepRunnable, window.delayLongMs);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.keywordHand.setVisibility(View.VISIBLE);
	}
}
