package com.brinotro.chocolateime.view;

import android.view.View;

/**
 * Every click goes to startSpacePage; the clicked view is ignored.
 */
class CourseClickListener implements android.view.View.OnClickListener {

	final LittleCoursePopWindow	window;

	CourseClickListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onClick(View v) {
		window.startSpacePage();
	}
}
