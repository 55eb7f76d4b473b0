package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;

/**
 * Runs one sceneStep of the second walkthrough per call: 0, then 40 to 1, 1 to 2, 2 to 3, and 3
 * to 4. sceneStep 40 is set by message 14 after the last wordSets3 slide. sceneStep 0 leaves it
 * unchanged.
 */
class CourseStepRunnable2 implements Runnable {

	final LittleCoursePopWindow	window;

	CourseStepRunnable2(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void run() {
		if (window.sceneStep == 0) {
			window.showAgainLayout.setVisibility(View.GONE);
			window.sceneMap.setVisibility(View.VISIBLE);
			window.sceneImage.setVisibility(View.INVISIBLE);
			window.sceneTopImage.setVisibility(View.GONE);
			// sceneStep 0 scrolls back to the top.
			window.sceneScrollY = UiUtils.dpToPixels(0);
			window.sceneScroll.setVisibility(View.VISIBLE);
			window.sceneScroll.smoothScrollTo(0, window.sceneScrollY);
			// sceneStep6 is revealed with the rest but never highlighted here.
			if (window.showAgainLabel.getText().equals(window.startShowString)) {
				window.sceneStep1.setVisibility(View.VISIBLE);
				window.sceneStep2.setVisibility(View.VISIBLE);
				window.sceneStep3.setVisibility(View.VISIBLE);
				window.sceneStep4.setVisibility(View.VISIBLE);
				window.sceneStep6.setVisibility(View.VISIBLE);
			}
			window.sceneStep1.setTextColor(window.highlightColor);
			window.sceneStep2.setTextColor(window.normalColor);
			window.sceneStep3.setTextColor(window.normalColor);
			window.sceneStep4.setTextColor(window.normalColor);
			window.ime.resetLittleCourseKeyboard();
			window.updateKeyHighlight(false);
			window.sceneStep1.startAnimation(window.sceneFade1);
		} else if (window.sceneStep == 40) {
			window.sceneStep = 1;
			window.sceneTopImage.setVisibility(View.GONE);
			// sceneTopImage is hidden and moved to the first value of the last wordSets3 entry.
			// sceneStep 1 follows after delayLongMs.
			window.applyTextImage(window.sceneTopImage, window.wordSets3.get(window.wordSets3.size() - 1)[0]);
			window.courseHandler.postDelayed(window.stepRunnable2, window.delayLongMs);
		} else if (window.sceneStep == 1) {
			window.sceneMap.setVisibility(View.VISIBLE);
			window.sceneScrollY = window.computeViewOffset(window.sceneStep2);
			window.sceneScroll.smoothScrollTo(0, window.sceneScrollY);
			window.sceneStep1.setTextColor(window.normalColor);
			window.sceneStep2.setTextColor(window.highlightColor);
			window.sceneStep3.setTextColor(window.normalColor);
			window.sceneStep4.setTextColor(window.normalColor);
			window.sceneImage.setVisibility(View.VISIBLE);
			// The last wordSets3 slide is shown again only when the controller reports ready.
			if (window.ime.isKeyHighlighted()) {
				window.updateKeyHighlight(false);
				window.showWordLists(window.wordSets3.get(window.wordSets3.size() - 1),
						window.latinSet3[window.latinSet3.length - 1], null);
			}
			window.sceneStep = 2;
			window.sceneStep2.startAnimation(window.sceneFade2);
		} else if (window.sceneStep == 2) {
			window.sceneMap.setVisibility(View.VISIBLE);
			window.sceneScrollY = window.computeViewOffset(window.sceneStep3);
			window.sceneScroll.smoothScrollTo(0, window.sceneScrollY);
			window.sceneImage.setVisibility(View.INVISIBLE);
			window.sceneStep = 3;
			window.sceneStep1.setTextColor(window.normalColor);
			window.sceneStep2.setTextColor(window.normalColor);
			window.sceneStep3.setTextColor(window.highlightColor);
			window.sceneStep4.setTextColor(window.normalColor);
			window.ime.setHighlight(false);
			window.updateKeyHighlight(true);
			// sceneStep 2 always shows the pages. sceneStep 3 shows them only if slides are still
			// pending, and resets the timer first.
			window.showWordListsFlagged(window.wordSet26, window.latinString, window.wordSet27, false);
			window.sceneStep3.startAnimation(window.sceneFade3);
		} else if (window.sceneStep == 3) {
			window.sceneMap.setVisibility(View.VISIBLE);
			window.sceneScrollY = window.computeViewOffset(window.sceneStep4);
			window.sceneScroll.smoothScrollTo(0, window.sceneScrollY);
			window.sceneImage.setVisibility(View.INVISIBLE);
			window.sceneStep = 4;
			window.sceneStep1.setTextColor(window.normalColor);
			window.sceneStep2.setTextColor(window.normalColor);
			window.sceneStep3.setTextColor(window.normalColor);
			window.sceneStep4.setTextColor(window.highlightColor);
			window.updateKeyHighlight(true);
			if (window.isImeShown()) {
				window.ime.resetLittleCourseKeyboard();
				window.showWordListsFlagged(window.wordSet26, window.latinString, window.wordSet27, false);
			}
			window.sceneStep4.startAnimation(window.sceneFade4);
		}		
	}

}
