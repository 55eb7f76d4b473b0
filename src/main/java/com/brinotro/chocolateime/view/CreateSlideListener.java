package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

class CreateSlideListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateSlideListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// Shows the last wordSets5 entry with the last letters. latinSet5 must be
		// non-empty, and wordSets5 needs at least as many entries.
		window.showWordListsFlagged(window.wordSets5.get(window.latinSet5.length - 1),
				window.latinSet5[window.latinSet5.length - 1], window.wordSet45, true);
		window.createHand.setVisibility(View.VISIBLE);
		window.createHand.startAnimation(window.createMapAnim);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
