package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

class CourseFadeOutListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CourseFadeOutListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Waits 500 ms on the thread delivering this callback before finalView replaces fadeView.
		// An interrupt is only logged, and the swap still happens.
		try {
			Thread.sleep(500L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		// INVISIBLE keeps fadeView's layout space, so finalView does not shift.
		window.fadeView.setVisibility(View.INVISIBLE);
		window.finalView.setVisibility(View.VISIBLE);
		window.finalView.startAnimation(window.finalFadeAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.fadeView.setVisibility(View.VISIBLE);
	}
}
