package com.brinotro.chocolateime.view;

import android.view.MotionEvent;
import android.view.View;

/**
 * Touching a page's step list while its demo runs pauses the demo and shows the continue button.
 * page is one-based: 3 keyword, 4 scene, 5 create. The touch still reaches the scroll view.
 */
class ScrollTouchListener implements View.OnTouchListener {

	final LittleCoursePopWindow	window;

	final int					page;

	ScrollTouchListener(LittleCoursePopWindow courseWindow, int coursePage) {
		super();
		window = courseWindow;
		page = coursePage;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A demo runs once its start button is gone and until the show-again or continue button
		// appears.
		if (event.getAction() != MotionEvent.ACTION_DOWN
				|| window.showAgainLayout.getVisibility() == View.VISIBLE) {
			return false;
		}
		if (page == 3 && window.keywordStartLayout.getVisibility() != View.VISIBLE) {
			window.stopKeywordPage();
		} else if (page == 4 && window.sceneStartLayout.getVisibility() != View.VISIBLE) {
			window.stopScenePage();
		} else if (page == 5 && window.createStartLayout.getVisibility() != View.VISIBLE) {
			window.stopCreatePage();
		} else {
			return false;
		}
		window.showContinueButton();
		return false;
	}
}
