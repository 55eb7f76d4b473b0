package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * Fourth keyword step: the main key's image shows during the fade, and message 17 then presses
 * the key.
 */
class LittleCourseKeywordFadeListener4 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	LittleCourseKeywordFadeListener4(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.courseHandler.sendEmptyMessage(17);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.keywordImage.setVisibility(View.VISIBLE);
	}
}
