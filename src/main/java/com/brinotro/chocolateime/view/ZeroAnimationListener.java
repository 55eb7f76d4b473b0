package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

/**
 * Ends one pass of the zero-key slide, as SlideSwitchAnimListener does for the space key.
 * zeroStep counts completed passes and selects the follow-up.
 */
class ZeroAnimationListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	ZeroAnimationListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		if (!window.zeroEnabled) {
			window.zeroHighlight.setVisibility(View.VISIBLE);
			window.zeroStep++;
			window.zeroHand.setVisibility(View.GONE);
			if (window.backgroundDrawable != null) {
				window.rootView.setBackgroundDrawable(window.backgroundDrawable);
			} else {
				window.rootView.setBackgroundColor(window.resources.getColor(R.color.little_course_main_bg));
			}
			// After the first pass, showRunnable2 runs after 1500 ms with the digit caption. From
			// the second pass on, message 11 is sent after 2000 ms with the pinyin caption.
			window.zeroChange.setVisibility(View.VISIBLE);
			if (window.zeroStep < 2) {
				window.zeroChange.setText(window.resources.getString(R.string.little_course_slide_switch_0_change_digital));
				window.courseHandler.postDelayed(window.showRunnable2, 1500L);
			} else {
				window.zeroChange.setText(window.resources.getString(R.string.little_course_slide_switch_0_change_pinyin));
				window.courseHandler.sendEmptyMessageDelayed(11, 2000L);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.zeroHand.setVisibility(View.VISIBLE);
		window.zeroImage.setVisibility(View.VISIBLE);
		window.zeroArrowUp.setVisibility(View.VISIBLE);
		window.showAgainLayout.setVisibility(View.GONE);
		window.zeroText.setVisibility(View.GONE);
		window.zeroEnabled = false;
		if (window.showAgainLabel.getText().equals(window.startShowString) && window.zeroStep < 1) {
			window.zeroImage.startAnimation(window.fadeInAnim);
			window.zeroArrowUp.startAnimation(window.fadeInAnim);
		}
	}
}
