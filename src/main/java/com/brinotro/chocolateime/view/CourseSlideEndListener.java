package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

class CourseSlideEndListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CourseSlideEndListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Shows the last slideInfoList entry with the last duration. slideDurations must be
		// non-empty, and slideInfoList needs at least as many entries.
		window.showSlides(window.slideInfoList.get(window.slideDurations.length - 1),
				window.slideDurations[window.slideDurations.length - 1], window.slideOptions, true);
		window.fadeView.setVisibility(View.VISIBLE);
		window.fadeView.startAnimation(window.slideEndAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
