package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;

/**
 * Runs one createStep of the create page per call: 0, 50 to 1, 1 to 2, 3 to 4, 54 to 5 and 5 to
 * 6. Message 15 sets 50 and message 16 sets 54; createStep 3 comes from CreateMoveListener after
 * the upload. Between the runs the create listeners chain the hand and upload animations.
 */
class CourseStepRunnable3 implements Runnable {

	final LittleCoursePopWindow	window;

	CourseStepRunnable3(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void run() {
		if (window.createStep == 0) {
			window.showAgainLayout.setVisibility(View.GONE);
			window.createImage.setVisibility(View.GONE);
			window.createTopImage.setVisibility(View.GONE);
			window.createUploadImage.setVisibility(View.GONE);
			window.uploadOk.setVisibility(View.GONE);

			// createStep 0 scrolls back to the top.
			window.createScrollY = UiUtils.dpToPixels(0);
			window.createScroll.setVisibility(View.VISIBLE);
			window.createScroll.smoothScrollTo(0, window.createScrollY);

			if (window.showAgainLabel.getText().equals(window.startShowString)) {
				window.createStep1.setVisibility(View.VISIBLE);
				window.createStep2.setVisibility(View.VISIBLE);
				window.createStep3.setVisibility(View.VISIBLE);
				window.createStep4.setVisibility(View.VISIBLE);
				window.createStep5.setVisibility(View.VISIBLE);
				window.createStep6.setVisibility(View.VISIBLE);
			}
			window.createStep1.setTextColor(window.highlightColor);
			window.createStep2.setTextColor(window.normalColor);
			window.createStep3.setTextColor(window.normalColor);
			window.createStep4.setTextColor(window.normalColor);
			window.createStep5.setTextColor(window.normalColor);

			window.ime.resetLittleCourseKeyboard();
			window.updateKeyHighlight(false);
			// Message 15 fades the top candidate in when its typing ends, so it is placed here on
			// the first value of the last wordSets4 entry.
			window.applyTextImage(window.createTopImage, window.wordSets4.get(window.wordSets4.size() - 1)[0]);
			window.createStep1.startAnimation(window.createFade1);
		} else if (window.createStep == 50) {
			window.createStep = 1;
			window.courseHandler.postDelayed(window.stepRunnable3, window.delayLongMs);
		} else if (window.createStep == 1) {
			window.createScrollY = window.computeViewOffset(window.createStep2);
			window.createScroll.smoothScrollTo(0, window.createScrollY);
			window.uploadOk.setVisibility(View.GONE);
			window.createUploadImage.setVisibility(View.GONE);
			// Resumed here without the top candidate, the last slide of wordSets4 is shown directly.
			if (window.createTopImage.getVisibility() != View.VISIBLE) {
				window.createTopImage.setVisibility(View.VISIBLE);
				window.createTopImage.startAnimation(window.fadeInAnim);
				window.ime.resetLittleCourseKeyboard();
				window.showWordLists(window.wordSets4.get(window.wordSets4.size() - 1),
						window.latinSet4[window.latinSet4.length - 1], null);
			}
			window.createStep = 2;
			window.createStep1.setTextColor(window.normalColor);
			window.createStep2.setTextColor(window.highlightColor);
			window.createStep3.setTextColor(window.normalColor);
			window.createStep4.setTextColor(window.normalColor);
			window.createStep5.setTextColor(window.normalColor);

			window.createStep2.startAnimation(window.createFade2);
		} else if (window.createStep == 3) {
			window.createScrollY = window.computeViewOffset(window.createStep4);
			window.createScroll.smoothScrollTo(0, window.createScrollY);
			window.uploadOk.setVisibility(View.GONE);
			window.createTopImage.setVisibility(View.GONE);
			// createImage is INVISIBLE while its keyCodeMain images load, as on the keyword page.
			window.createImage.setVisibility(View.INVISIBLE);
			window.createImage.setIcons(window.createIconDrawables(window.keyCodeMain),
					window.createIconRects(window.keyCodeMain));
			window.createStep1.setTextColor(window.normalColor);
			window.createStep2.setTextColor(window.normalColor);
			window.createStep3.setTextColor(window.normalColor);
			window.createStep4.setTextColor(window.highlightColor);
			window.createStep5.setTextColor(window.normalColor);
			window.createStep = 4;
			window.ime.resetLittleCourseKeyboard();
			window.updateKeyHighlight(true);
			window.createStep4.startAnimation(window.createFade4);
		} else if (window.createStep == 54) {
			window.createScrollY = window.computeViewOffset(window.createStep5);
			window.createScroll.smoothScrollTo(0, window.createScrollY);
			window.createStep = 5;
			window.createStep1.setTextColor(window.normalColor);
			window.createStep2.setTextColor(window.normalColor);
			window.createStep3.setTextColor(window.normalColor);
			window.createStep4.setTextColor(window.normalColor);
			window.createStep5.setTextColor(window.highlightColor);
			window.createStep5.startAnimation(window.createFade5);
		} else if (window.createStep == 5) {
			// The hand taps the candidates once more; CreateMapListener ends the page at step 6.
			window.createStep = 6;
			window.createHand.setVisibility(View.VISIBLE);
			window.createHand.startAnimation(window.createMapAnim);
		}
	}
}
