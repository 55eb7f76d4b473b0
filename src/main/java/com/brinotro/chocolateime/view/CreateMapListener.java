package com.brinotro.chocolateime.view;

import android.view.View;
import android.view.animation.Animation;

import com.brinotro.octopusime.R;

class CreateMapListener implements Animation.AnimationListener {

	final LittleCoursePopWindow	window;

	CreateMapListener(LittleCoursePopWindow courseWindow) {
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
		window.createHand.setVisibility(View.GONE);
		// Only createStep values 5 and 6 do more than hide createHand. Step 5 schedules
		// stepRunnable3 after 1 s. Step 6 shows the main content with the again icon and title, and
		// cancels any pending stepRunnable3.
		if (window.createStep == 5) {
			window.courseHandler.postDelayed(window.stepRunnable3, 1000L);
		} else if (window.createStep == 6) {
			window.showAgainLayout.setVisibility(View.VISIBLE);
			window.showAgainIcon.setImageResource(R.drawable.img_little_course_show_again);
			window.showAgainLabel.setText(window.showAgainString);
			window.courseHandler.removeCallbacks(window.stepRunnable3);
		}
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
		window.createHand.setVisibility(View.VISIBLE);
	}
}
