package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

class CreateSetListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateSetListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			// Waits 800 ms before the swap. createHand is set GONE before createMoveAnim is started
			// on it.
			Thread.sleep(800L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		window.createUploadImage.setVisibility(View.VISIBLE);
		window.createHand.setVisibility(View.GONE);
		window.createHand.startAnimation(window.createMoveAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		// Waits 100 ms on the callback thread before the drag is drawn.
		try {
			Thread.sleep(100L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
	}
}
