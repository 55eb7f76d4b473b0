/*
 * Animation listener whose only work is at the end of the fade, where it hands control back to the
 * window's step sequence through courseHandler.
 */
package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

/**
 * End of the third keyword step's fade: stepRunnable runs keywordStep 3.
 */
class KeywordFadeListener3 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	KeywordFadeListener3(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Queued rather than called now, so the next step runs on the handler's looper after the
		// short pause.
		window.courseHandler.postDelayed(window.stepRunnable, window.delayShortMs);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
