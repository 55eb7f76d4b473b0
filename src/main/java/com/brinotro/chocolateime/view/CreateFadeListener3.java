package com.brinotro.chocolateime.view;

import android.view.animation.Animation;

/**
 * End of the third create step's fade: stepRunnable3 runs the next step.
 */
class CreateFadeListener3 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateFadeListener3(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.courseHandler.post(window.stepRunnable3);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
