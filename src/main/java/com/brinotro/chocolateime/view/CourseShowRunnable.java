/*
 * Makes spaceHand visible, then starts spaceAnim on it, using the owning LittleCoursePopWindow's
 * fields.
 */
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
		window.spaceHand.setVisibility(View.VISIBLE);
		window.spaceHand.startAnimation(window.spaceAnim);
	}
}
