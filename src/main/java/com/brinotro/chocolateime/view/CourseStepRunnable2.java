package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;

/**
 * Runs one subStage of the second walkthrough per call: 0, then 40 to 1, 1 to 2, 2 to 3, and 3 to
 * 4. subStage 40 is set by message 14 after the last listC slide. subStage 0 leaves it unchanged.
 */
class CourseStepRunnable2 implements Runnable {

	final LittleCoursePopWindow	window;

	CourseStepRunnable2(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void run() {
		if (window.subStage == 0) {
			window.mainContent.setVisibility(View.GONE);
			window.panelB.setVisibility(View.VISIBLE);
			window.dotB.setVisibility(View.INVISIBLE);
			window.tipView.setVisibility(View.GONE);
			// subStage 0 scrolls back to the top.
			window.scrollYB = UiUtils.dpToPixels(0);
			window.scrollViewB.setVisibility(View.VISIBLE);
			window.scrollViewB.smoothScrollTo(0, window.scrollYB);
			// labelB5 is revealed with the rest but never highlighted here.
			if (window.titleView.getText().equals(window.titleText)) {
				window.labelB1.setVisibility(View.VISIBLE);
				window.labelB2.setVisibility(View.VISIBLE);
				window.labelB3.setVisibility(View.VISIBLE);
				window.labelB4.setVisibility(View.VISIBLE);
				window.labelB5.setVisibility(View.VISIBLE);
			}
			window.labelB1.setTextColor(window.colorSelected);
			window.labelB2.setTextColor(window.colorNormal);
			window.labelB3.setTextColor(window.colorNormal);
			window.labelB4.setTextColor(window.colorNormal);
			window.controller.resetTimer();
			LittleCoursePopWindow.loadChatSkin(window, false);
			window.labelB1.startAnimation(window.animB1);
		} else if (window.subStage == 40) {
			window.subStage = 1;
			window.tipView.setVisibility(View.GONE);
			// tipView is hidden and moved to the first value of the last listC entry. subStage 1
			// follows after stepDelay.
			window.moveDot(window.tipView, window.listC.get(window.listC.size() - 1)[0]);
			window.handler.postDelayed(window.stepTaskC, window.stepDelay);
		} else if (window.subStage == 1) {
			window.panelB.setVisibility(View.VISIBLE);
			window.scrollYB = window.getScrollOffset(window.labelB2);
			window.scrollViewB.smoothScrollTo(0, window.scrollYB);
			window.labelB1.setTextColor(window.colorNormal);
			window.labelB2.setTextColor(window.colorSelected);
			window.labelB3.setTextColor(window.colorNormal);
			window.labelB4.setTextColor(window.colorNormal);
			window.dotB.setVisibility(View.VISIBLE);
			// The last listC slide is shown again only when the controller reports ready.
			if (window.controller.isReady()) {
				LittleCoursePopWindow.loadChatSkin(window, false);
				window.showSlide(window.listC.get(window.listC.size() - 1),
						window.durationsC[window.durationsC.length - 1], null);
			}
			window.subStage = 2;
			window.labelB2.startAnimation(window.animB2);
		} else if (window.subStage == 2) {
			window.panelB.setVisibility(View.VISIBLE);
			window.scrollYB = window.getScrollOffset(window.labelB3);
			window.scrollViewB.smoothScrollTo(0, window.scrollYB);
			window.dotB.setVisibility(View.INVISIBLE);
			window.subStage = 3;
			window.labelB1.setTextColor(window.colorNormal);
			window.labelB2.setTextColor(window.colorNormal);
			window.labelB3.setTextColor(window.colorSelected);
			window.labelB4.setTextColor(window.colorNormal);
			window.controller.setHighlight(false);
			LittleCoursePopWindow.loadChatSkin(window, true);
			// subStage 2 always shows the pages. subStage 3 shows them only if slides are still
			// pending, and resets the timer first.
			window.showSlides(window.pageIndices, window.pageOffsets, window.pageSizes, false);
			window.labelB3.startAnimation(window.animB3);
		} else if (window.subStage == 3) {
			window.panelB.setVisibility(View.VISIBLE);
			window.scrollYB = window.getScrollOffset(window.labelB4);
			window.scrollViewB.smoothScrollTo(0, window.scrollYB);
			window.dotB.setVisibility(View.INVISIBLE);
			window.subStage = 4;
			window.labelB1.setTextColor(window.colorNormal);
			window.labelB2.setTextColor(window.colorNormal);
			window.labelB3.setTextColor(window.colorNormal);
			window.labelB4.setTextColor(window.colorSelected);
			LittleCoursePopWindow.loadChatSkin(window, true);
			if (window.hasPendingSlides()) {
				window.controller.resetTimer();
				window.showSlides(window.pageIndices, window.pageOffsets, window.pageSizes, false);
			}
			window.labelB4.startAnimation(window.animB4);
		}		
	}

}
