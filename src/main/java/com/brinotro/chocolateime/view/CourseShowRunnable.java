package com.brinotro.chocolateime.view;

import android.view.View;

class CourseShowRunnable implements Runnable {

	final LittleCoursePopWindow	window;

	CourseShowRunnable(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void run() {
		// The container must be visible before the animation starts, or nothing is drawn.
		window.slideContainer.setVisibility(View.VISIBLE);
		window.slideContainer.startAnimation(window.showAnim);
	}
}
