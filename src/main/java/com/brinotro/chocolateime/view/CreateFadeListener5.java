package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

class CreateFadeListener5 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateFadeListener5(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Waits 500 ms on the thread delivering this callback before createUploadImage replaces
		// createHand. An interrupt is only logged, and the swap still happens.
		try {
			Thread.sleep(500L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		// INVISIBLE keeps createHand's layout space, so createUploadImage does not shift.
		window.createHand.setVisibility(View.INVISIBLE);
		window.createUploadImage.setVisibility(View.VISIBLE);
		window.createUploadImage.startAnimation(window.createSlideAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.createHand.setVisibility(View.VISIBLE);
	}
}
