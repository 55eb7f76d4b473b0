/*
 * Listener on sceneHand's animation: the hand is visible while the animation runs, then is hidden
 * and message 14 goes to the course handler.
 */
package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

/**
 * The hand's tap on the top bar; message 14 then types the initials.
 */
class SceneMapListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	SceneMapListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// GONE also frees the hand's layout space; SceneFadeListener1 makes it visible again
		// before it starts sceneMapAnim.
		window.sceneHand.setVisibility(View.GONE);
		// Queued on courseHandler rather than run inline.
		window.courseHandler.sendEmptyMessage(14);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.sceneHand.setVisibility(View.VISIBLE);
	}
}
