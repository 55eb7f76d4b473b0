package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

/**
 * Ends one pass of the slide-switch animation. spaceStep counts completed passes and selects the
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
		// onAnimationStart always sets spaceEnabled to false, so this body is skipped only if
		// spaceEnabled is set again before the end.
		if (!window.spaceEnabled) {
			window.spaceHighlight.setVisibility(View.VISIBLE);
			window.spaceStep++;
			window.spaceHand.setVisibility(View.GONE);
			window.spaceImage.setIcons(window.createIconDrawables(window.spaceKeyCode),
					window.createIconRects(window.spaceKeyCode));
			if (window.backgroundDrawable != null) {
				window.rootView.setBackgroundDrawable(window.backgroundDrawable);
			} else {
				window.rootView.setBackgroundColor(window.resources.getColor(R.color.little_course_main_bg));
			}
			// After the first pass, showRunnable runs after 1500 ms with the English caption.
			// From the second pass on, message 10 is sent after 2000 ms with the Chinese caption,
			// and the controller flag is cleared.
			if (window.spaceStep < 2) {
				window.ime.setVisibleFlag(true);
				window.spaceChange.setVisibility(View.VISIBLE);
				window.spaceChange.setText(window.resources.getString(R.string.little_course_slide_switch_space_change_en));
				window.courseHandler.postDelayed(window.showRunnable, 1500L);
			} else {
				window.courseHandler.sendEmptyMessageDelayed(10, 2000L);
				window.spaceChange.setVisibility(View.VISIBLE);
				window.spaceChange.setText(window.resources.getString(R.string.little_course_slide_switch_space_change_cn));
				window.ime.setVisibleFlag(false);
			}
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.spaceHand.setVisibility(View.VISIBLE);
		window.spaceImage.setVisibility(View.VISIBLE);
		window.spaceArrowUp.setVisibility(View.VISIBLE);
		window.showAgainLayout.setVisibility(View.GONE);
		window.spaceText.setVisibility(View.GONE);
		window.spaceEnabled = false;
		// The fade-in runs only on the first pass and only while the title still shows startShowString.
		if (window.showAgainLabel.getText().equals(window.startShowString) && window.spaceStep < 1) {
			window.spaceImage.startAnimation(window.fadeInAnim);
			window.spaceArrowUp.startAnimation(window.fadeInAnim);
		}
	}
}
