/*
 * Animation listener that brackets a hand-and-image animation: at start both createUploadImage and
 * createHand become visible, and at end, after a pause, both are hidden and the window advances to
 * its upload-ok step.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

class CreateMoveListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateMoveListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			// Blocks the thread running the callback for half a second, so the hand stays visible
			// before it disappears.
			Thread.sleep(500L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		// INVISIBLE rather than GONE, so both views keep their layout space and nearby views do
		// not shift.
		window.createHand.setVisibility(View.INVISIBLE);
		window.createUploadImage.setVisibility(View.INVISIBLE);
		// createStep must be 3 before showUploadOk reads it. stepRunnable3 then follows after
		// delayLongMs.
		window.createStep = 3;
		window.showUploadOk();
		window.courseHandler.postDelayed(window.stepRunnable3, window.delayLongMs);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.createUploadImage.setVisibility(View.VISIBLE);
		window.createHand.setVisibility(View.VISIBLE);
	}
}
