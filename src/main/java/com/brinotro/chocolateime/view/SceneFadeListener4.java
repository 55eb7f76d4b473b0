package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the last scene step's fade: the hint runs at sceneStep 4, and SceneHintListener ends the
 * page.
 */
class SceneFadeListener4 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	SceneFadeListener4(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.sceneHand.setVisibility(View.VISIBLE);
		window.sceneHand.startAnimation(window.hintMoveAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
