package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

/**
 * End of the first keyword step's fade: message 12 types the full-pinyin sentence.
 */
class KeywordFadeListener1 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	KeywordFadeListener1(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.courseHandler.sendEmptyMessage(12);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
