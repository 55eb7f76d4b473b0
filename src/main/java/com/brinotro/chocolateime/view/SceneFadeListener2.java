package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * End of the second scene step's fade: the top candidate fades in, and stepRunnable2 runs
 * sceneStep 2 after delayLongMs.
 */
class SceneFadeListener2 implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	SceneFadeListener2(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.sceneTopImage.setVisibility(View.VISIBLE);
		window.sceneTopImage.startAnimation(window.fadeInAnim);
		window.courseHandler.postDelayed(window.stepRunnable2, window.delayLongMs);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
