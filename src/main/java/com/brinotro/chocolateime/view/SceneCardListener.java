package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

/**
 * The hand's press on the main key (sceneSetAnim on keywordHand). At keywordStep 4, message 13
 * then types the initials; at keywordStep 5 (message 18) the keyword page ends.
 */
class SceneCardListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	SceneCardListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		window.keywordHand.setVisibility(View.INVISIBLE);
		if (window.keywordStep == 4) {
			window.courseHandler.sendEmptyMessage(13);
		} else if (window.keywordStep == 5) {
			window.courseHandler.removeCallbacks(window.stepRunnable);
			window.showAgainLayout.setVisibility(View.VISIBLE);
			window.showAgainIcon.setImageResource(R.drawable.img_little_course_show_again);
			window.showAgainLabel.setText(window.showAgainString);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.keywordHand.setVisibility(View.VISIBLE);
	}
}
