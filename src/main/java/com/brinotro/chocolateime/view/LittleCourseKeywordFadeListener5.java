package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

/**
 * End of the last keyword step's fade: message 18 presses the main key once more to end the page.
 */
class LittleCourseKeywordFadeListener5 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	LittleCourseKeywordFadeListener5(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.courseHandler.sendEmptyMessageDelayed(18, window.delayShortMs);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
