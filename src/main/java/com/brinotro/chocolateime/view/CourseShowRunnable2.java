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
		// The panel is made visible before panelAnim starts, so the animation shows.
		window.panelView.setVisibility(View.VISIBLE);
		window.panelView.startAnimation(window.panelAnim);
	}
}
