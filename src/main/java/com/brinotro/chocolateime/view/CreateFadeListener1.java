package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

/**
 * End of the first create step's fade: message 15 types the word to add.
 */
class CreateFadeListener1 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateFadeListener1(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.courseHandler.sendEmptyMessage(15);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
