package com.brinotro.chocolateime.view;

import android.view.View;

/**
 * The button under the pages. After a demo ends it reads showAgainString and replays the current
 * page; after a touch paused a demo (showContinueButton) it resumes that page's demo.
 */
class ZeroShowClickListener implements android.view.View.OnClickListener {

	final LittleCoursePopWindow	window;

	ZeroShowClickListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onClick(View v) {
		if (window.showAgainLabel.getText().equals(window.showAgainString)) {
			window.startCurrentPage();
			return;
		}
		window.showAgainLayout.setVisibility(View.GONE);
		if (window.currentPage == 2) {
			window.tickKeywordPage();
		} else if (window.currentPage == 3) {
			window.tickScenePage();
		} else if (window.currentPage == 4) {
			window.tickCreatePage();
		}
	}
}
