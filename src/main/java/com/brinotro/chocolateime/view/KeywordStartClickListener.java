package com.brinotro.chocolateime.view;

import android.view.View;

/**
 * Starts the keyword page demo from its start button.
 */
class KeywordStartClickListener implements android.view.View.OnClickListener {

	final LittleCoursePopWindow	window;

	KeywordStartClickListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onClick(View v) {
		window.startKeywordPage();
	}
}
