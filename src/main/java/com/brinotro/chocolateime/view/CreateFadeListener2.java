package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the second create step's fade: the hand presses and drags the candidate (createSetAnim).
 */
class CreateFadeListener2 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateFadeListener2(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.createHand.setVisibility(View.VISIBLE);
		window.createHand.startAnimation(window.createSetAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
