package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

class CourseHintAnimListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CourseHintAnimListener(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		try {
			Thread.sleep(500L);
		} catch (InterruptedException interruptedexception) {
			interruptedexception.printStackTrace();
		}
		window.fadeView.setVisibility(View.GONE);
		// Only hintStages 5 and 6 do more than hide fadeView. Stage 5 schedules stepTask after 1
		// s. Stage 6 shows the main content with the again icon and title, and cancels any pending
		// stepTask.
		if (window.hintStage == 5) {
			window.handler.postDelayed(window.stepTask, 1000L);
		} else if (window.hintStage == 6) {
			window.mainContent.setVisibility(View.VISIBLE);
			window.againIcon.setImageResource(R.drawable.img_little_course_show_again);
			window.titleView.setText(window.againText);
			window.handler.removeCallbacks(window.stepTask);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.fadeView.setVisibility(View.VISIBLE);
	}
}
