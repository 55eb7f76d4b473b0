package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the second keyword step's fade: the hand taps the top candidate.
 */
class KeywordFadeListener2 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	KeywordFadeListener2(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.keywordHand.setVisibility(View.VISIBLE);
		window.keywordHand.startAnimation(window.keywordMoveAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
