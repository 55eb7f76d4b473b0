package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Fourth create step: the main key's image shows during the fade, and message 16 then types the
 * initials.
 */
class CreateFadeListener4 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateFadeListener4(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.courseHandler.sendEmptyMessage(16);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.createImage.setVisibility(View.VISIBLE);
	}
}
