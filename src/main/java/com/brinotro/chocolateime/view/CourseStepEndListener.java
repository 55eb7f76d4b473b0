package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

class CourseStepEndListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CourseStepEndListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			Thread.sleep(500L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		window.fadeView.setVisibility(View.INVISIBLE);
		window.finalView.setVisibility(View.INVISIBLE);
		// hintStage must be 3 before updateStage reads it. stepTask then follows after stepDelay.
		window.hintStage = 3;
		window.updateStage();
		window.handler.postDelayed(window.stepTask, window.stepDelay);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.finalView.setVisibility(View.VISIBLE);
		window.fadeView.setVisibility(View.VISIBLE);
	}
}
