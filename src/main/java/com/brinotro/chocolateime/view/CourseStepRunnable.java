package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;

/**
 * Each run handles one stage of the first walkthrough: it scrolls to a label, highlights it,
 * starts its animation, and sets the next stage. Stage 0 leaves stage unchanged. 30 and 34 come
 * from messages 12 and 13 and lead to 1 and 4.
 */
class CourseStepRunnable implements Runnable {

	final LittleCoursePopWindow	window;

	CourseStepRunnable(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void run() {
		if (window.stage == 0) {
			window.mainContent.setVisibility(View.GONE);
			window.dayView.setVisibility(View.GONE);
			window.dotView.setVisibility(View.GONE);
			
			// Stage 0 scrolls back to the top.
			window.scrollY = UiUtils.dpToPixels(0);
			window.scrollView.setVisibility(View.VISIBLE);
			window.scrollView.smoothScrollTo(0, window.scrollY);
			
			// The labels are revealed only while the title shows titleText. label6 is shown but
			// never recoloured here.
			if (window.titleView.getText().equals(window.titleText)) {
				window.label1.setVisibility(View.VISIBLE);
				window.label2.setVisibility(View.VISIBLE);
				window.label3.setVisibility(View.VISIBLE);
				window.label4.setVisibility(View.VISIBLE);
				window.label5.setVisibility(View.VISIBLE);
				window.label6.setVisibility(View.VISIBLE);
			}
			window.label1.setTextColor(window.colorSelected);
			window.label2.setTextColor(window.colorNormal);
			window.label3.setTextColor(window.colorNormal);
			window.label4.setTextColor(window.colorNormal);
			window.label5.setTextColor(window.colorNormal);
			
			window.controller.resetTimer();
			LittleCoursePopWindow.loadChatSkin(window, false);
			window.label1.startAnimation(window.anim1);
			
		} else if (window.stage == 30) {
			// The dot is placed at the first value of the last listA entry. The same runnable
			// returns after stepDelay as stage 1.
			window.stage = 1;
			window.dotView.setVisibility(View.VISIBLE);
			window.dotView.startAnimation(window.fadeInAnim);
			window.moveDot(window.dotView, window.listA.get(window.listA.size() - 1)[0]);
			window.handler.postDelayed(window.stepTaskA, window.stepDelay);
		} else if (window.stage == 1) {
			window.scrollY = window.getScrollOffset(window.label2);
			window.scrollView.smoothScrollTo(0, window.scrollY);
			// If stage 1 is reached without the dot showing, the dot is faded in and the last
			// slide of listA is shown directly.
			if (window.dotView.getVisibility() != View.VISIBLE) {
				window.dotView.setVisibility(View.VISIBLE);
				window.dotView.startAnimation(window.fadeInAnim);
				window.controller.resetTimer();
					window.showSlide(window.listA.get(window.listA.size() - 1),
						window.durationsA[(window.listA.size() - 1)], null);
			}
			window.stage = 2;
			window.label1.setTextColor(window.colorNormal);
			window.label2.setTextColor(window.colorSelected);
			window.label3.setTextColor(window.colorNormal);
			window.label4.setTextColor(window.colorNormal);
			window.label5.setTextColor(window.colorNormal);
			
			window.label2.startAnimation(window.anim2);
		} else if (window.stage == 2) {
			window.scrollY = window.getScrollOffset(window.label3);
			window.scrollView.smoothScrollTo(0, window.scrollY);
			window.dotView.setVisibility(View.GONE);
			window.controller.resetTimer();
			window.stage = 3;
			window.label1.setTextColor(window.colorNormal);
			window.label2.setTextColor(window.colorNormal);
			window.label3.setTextColor(window.colorSelected);
			window.label4.setTextColor(window.colorNormal);
			window.label5.setTextColor(window.colorNormal);
			
			window.label3.startAnimation(window.anim3);
		} else if (window.stage == 3) {
			window.scrollY = window.getScrollOffset(window.label4);
			window.scrollView.smoothScrollTo(0, window.scrollY);
			// dayView is INVISIBLE while its dayIndex images load, so it keeps its layout space.
			window.dayView.setVisibility(View.INVISIBLE);
			window.dayView.setImages(LittleCoursePopWindow.getSlideItem(window, window.dayIndex),
					LittleCoursePopWindow.getSlideThumb(window, window.dayIndex));
			window.label1.setTextColor(window.colorNormal);
			window.label2.setTextColor(window.colorNormal);
			window.label3.setTextColor(window.colorNormal);
			window.label4.setTextColor(window.colorSelected);
			window.label5.setTextColor(window.colorNormal);
			window.stage = 4;
			window.controller.resetTimer();
			LittleCoursePopWindow.loadChatSkin(window, true);
			window.label4.startAnimation(window.anim4);
		} else if (window.stage == 34) {
			window.stage = 4;
			window.dotView.setVisibility(View.VISIBLE);
			window.dotView.startAnimation(window.fadeInAnim);
			// listB is indexed by durationsB.length - 1, so listB needs at least as many entries.
			// The next run comes after 2000 ms as stage 4.
			window.moveDot(window.dotView, window.listB.get(window.durationsB.length - 1)[0]);
			window.handler.postDelayed(window.stepTaskA, 2000L);

		} else if (window.stage == 4) {
			window.scrollY = window.getScrollOffset(window.label5);
			window.scrollView.smoothScrollTo(0, window.scrollY);
			if (window.dotView.getVisibility() != View.VISIBLE) {
				window.dotView.setVisibility(View.VISIBLE);
				window.dotView.startAnimation(window.fadeInAnim);
			}				
			window.stage = 5;
			window.label1.setTextColor(window.colorNormal);
			window.label2.setTextColor(window.colorNormal);
			window.label3.setTextColor(window.colorNormal);
			window.label4.setTextColor(window.colorNormal);
			window.label5.setTextColor(window.colorSelected);
			window.label5.startAnimation(window.anim5);
		}
	}
}
