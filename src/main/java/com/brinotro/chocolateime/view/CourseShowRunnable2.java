package com.brinotro.chocolateime.view;

import android.view.View;

class CourseShowRunnable2 implements Runnable {

	final LittleCoursePopWindow	window;

	CourseShowRunnable2(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void run() {
		// The panel is made visible before zeroAnim starts, so the animation shows.
		window.zeroHand.setVisibility(View.VISIBLE);
		window.zeroHand.startAnimation(window.zeroAnim);
	}
}
