package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

/**
 * Ends one pass of the slide-switch animation. slideRound counts completed passes and selects the
 * follow-up.
 */
class SlideSwitchAnimListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	SlideSwitchAnimListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// onAnimationStart always sets animating to false, so this body is skipped only if
		// animating is set again before the end.
		if (!window.animating) {
			window.slideTextView.setVisibility(View.VISIBLE);
			window.slideRound++;
			window.slideContainer.setVisibility(View.GONE);
			window.slideImageLeft.setImages(LittleCoursePopWindow.getSlideItem(window, window.slideIndex),
					LittleCoursePopWindow.getSlideThumb(window, window.slideIndex));
			if (window.customBackground != null) {
				window.rootView.setBackgroundDrawable(window.customBackground);
			} else {
				window.rootView.setBackgroundColor(window.resources.getColor(R.color.little_course_main_bg));
			}
			// After the first pass, nextSlideTask runs after 1500 ms with the English caption.
			// From the second pass on, message 10 is sent after 2000 ms with the Chinese caption,
			// and the controller flag is cleared.
			if (window.slideRound < 2) {
				window.controller.setVisibleFlag(true);
				window.captionView.setVisibility(View.VISIBLE);
				window.captionView.setText(window.resources.getString(R.string.little_course_slide_switch_space_change_en));
				window.handler.postDelayed(window.nextSlideTask, 1500L);
			} else {
				window.handler.sendEmptyMessageDelayed(10, 2000L);
				window.captionView.setVisibility(View.VISIBLE);
				window.captionView.setText(window.resources.getString(R.string.little_course_slide_switch_space_change_cn));
				window.controller.setVisibleFlag(false);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.slideContainer.setVisibility(View.VISIBLE);
		window.slideImageLeft.setVisibility(View.VISIBLE);
		window.slideImageRight.setVisibility(View.VISIBLE);
		window.mainContent.setVisibility(View.GONE);
		window.introView.setVisibility(View.GONE);
		window.animating = false;
		// The fade-in runs only on the first pass and only while the title still shows titleText.
		if (window.titleView.getText().equals(window.titleText) && window.slideRound < 1) {
			window.slideImageLeft.startAnimation(window.fadeInAnim);
			window.slideImageRight.startAnimation(window.fadeInAnim);
		}
	}
}
