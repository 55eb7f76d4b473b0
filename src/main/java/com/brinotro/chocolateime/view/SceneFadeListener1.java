package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the first scene step's fade: the hand taps the top bar (sceneMapAnim).
 */
class SceneFadeListener1 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	SceneFadeListener1(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.sceneHand.setVisibility(View.VISIBLE);
		window.sceneHand.startAnimation(window.sceneMapAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
