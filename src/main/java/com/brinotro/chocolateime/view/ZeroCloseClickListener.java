package com.brinotro.chocolateime.view;

import android.view.View;

/**
 * The close button ends the course: every page stops and the popup is dismissed.
 */
class ZeroCloseClickListener implements android.view.View.OnClickListener {

	final LittleCoursePopWindow	window;

	ZeroCloseClickListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onClick(View v) {
		window.stopPages(false);
	}
}
