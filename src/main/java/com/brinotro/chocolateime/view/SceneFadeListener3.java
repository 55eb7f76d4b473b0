package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

/**
 * End of the third scene step's fade: message 19 hides the top candidate and runs the hint.
 */
class SceneFadeListener3 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	SceneFadeListener3(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.courseHandler.sendEmptyMessage(19);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
