/*
 * Advances the keyword walkthrough by one stage each time it runs, chosen by window.keywordStep.
 * Stage 0 resets to the top with label 1 highlighted and leaves keywordStep at 0. The chain then
 * runs 30 to 1, 1 to 2, 2 to 3, 3 to 4, 34 to 4 and 4 to 5. Stages 30 and 34 re-post this same
 * runnable, after delayLongMs and after 2000 ms respectively. Each regular stage scrolls
 * keywordScroll to the label it is about to highlight, colours that label with highlightColor and
 * the other four with normalColor, then starts that label's fade.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;

class CourseStepRunnable implements Runnable {

	final LittleCoursePopWindow	window;

	CourseStepRunnable(LittleCoursePopWindow courseWindow) {
		super();
		window = courseWindow;
	}

	@Override
	public void run() {
		if (window.keywordStep == 0) {
			window.showAgainLayout.setVisibility(View.GONE);
			window.keywordImage.setVisibility(View.GONE);
			window.keywordTopImage.setVisibility(View.GONE);
			
			// A 0 dp offset scrolls the list back to the very top.
			window.keywordScrollY = UiUtils.dpToPixels(0);
			window.keywordScroll.setVisibility(View.VISIBLE);
			window.keywordScroll.smoothScrollTo(0, window.keywordScrollY);
			
			// The labels are revealed only while the title shows startShowString. keywordStep6 is shown but
			// never recoloured here.
			if (window.showAgainLabel.getText().equals(window.startShowString)) {
				window.keywordStep1.setVisibility(View.VISIBLE);
				window.keywordStep2.setVisibility(View.VISIBLE);
				window.keywordStep3.setVisibility(View.VISIBLE);
				window.keywordStep4.setVisibility(View.VISIBLE);
				window.keywordStep5.setVisibility(View.VISIBLE);
				window.keywordStep6.setVisibility(View.VISIBLE);
			}
			// The colours are applied even when the labels were not revealed above, so a later
			// reveal shows the correct highlight.
			window.keywordStep1.setTextColor(window.highlightColor);
			window.keywordStep2.setTextColor(window.normalColor);
			window.keywordStep3.setTextColor(window.normalColor);
			window.keywordStep4.setTextColor(window.normalColor);
			window.keywordStep5.setTextColor(window.normalColor);
			
			window.ime.resetLittleCourseKeyboard();
			window.updateKeyHighlight(false);
			window.keywordStep1.startAnimation(window.keywordFade1);
			
		} else if (window.keywordStep == 30) {
			// The dot is placed at the first value of the last wordSets1 entry. The same runnable
			// returns after delayLongMs as stage 1.
			window.keywordStep = 1;
			window.keywordTopImage.setVisibility(View.VISIBLE);
			window.keywordTopImage.startAnimation(window.fadeInAnim);
			// Index [0] of the last entry, so wordSets1 must be non-empty.
			window.applyTextImage(window.keywordTopImage, window.wordSets1.get(window.wordSets1.size() - 1)[0]);
			window.courseHandler.postDelayed(window.stepRunnable, window.delayLongMs);
		} else if (window.keywordStep == 1) {
			// Stage 1 scrolls to label 2 because label 2 is the one highlighted next; stages 2, 3
			// and 4 follow the same pattern with labels 3, 4 and 5.
			window.keywordScrollY = window.computeViewOffset(window.keywordStep2);
			window.keywordScroll.smoothScrollTo(0, window.keywordScrollY);
			// If stage 1 is reached without the dot showing, the dot is faded in and the last
			// slide of wordSets1 is shown directly.
			if (window.keywordTopImage.getVisibility() != View.VISIBLE) {
				window.keywordTopImage.setVisibility(View.VISIBLE);
				window.keywordTopImage.startAnimation(window.fadeInAnim);
				window.ime.resetLittleCourseKeyboard();
					// Reads latinSet1 at wordSets1.size() - 1, so latinSet1 needs at least as many
					// entries as wordSets1.
					window.showWordLists(window.wordSets1.get(window.wordSets1.size() - 1),
						window.latinSet1[(window.wordSets1.size() - 1)], null);
			}
			window.keywordStep = 2;
			window.keywordStep1.setTextColor(window.normalColor);
			window.keywordStep2.setTextColor(window.highlightColor);
			window.keywordStep3.setTextColor(window.normalColor);
			window.keywordStep4.setTextColor(window.normalColor);
			window.keywordStep5.setTextColor(window.normalColor);
			
			window.keywordStep2.startAnimation(window.keywordFade2);
		} else if (window.keywordStep == 2) {
			window.keywordScrollY = window.computeViewOffset(window.keywordStep3);
			window.keywordScroll.smoothScrollTo(0, window.keywordScrollY);
			// Stage 2 hides the dot that stage 30 or stage 1 made visible.
			window.keywordTopImage.setVisibility(View.GONE);
			window.ime.resetLittleCourseKeyboard();
			window.keywordStep = 3;
			window.keywordStep1.setTextColor(window.normalColor);
			window.keywordStep2.setTextColor(window.normalColor);
			window.keywordStep3.setTextColor(window.highlightColor);
			window.keywordStep4.setTextColor(window.normalColor);
			window.keywordStep5.setTextColor(window.normalColor);
			
			window.keywordStep3.startAnimation(window.keywordFade3);
		} else if (window.keywordStep == 3) {
			window.keywordScrollY = window.computeViewOffset(window.keywordStep4);
			window.keywordScroll.smoothScrollTo(0, window.keywordScrollY);
			// keywordImage is INVISIBLE while its keyCodeMain images load, so it keeps its layout space.
			window.keywordImage.setVisibility(View.INVISIBLE);
			window.keywordImage.setIcons(window.createIconDrawables(window.keyCodeMain),
					window.createIconRects(window.keyCodeMain));
			window.keywordStep1.setTextColor(window.normalColor);
			window.keywordStep2.setTextColor(window.normalColor);
			window.keywordStep3.setTextColor(window.normalColor);
			window.keywordStep4.setTextColor(window.highlightColor);
			window.keywordStep5.setTextColor(window.normalColor);
			window.keywordStep = 4;
			window.ime.resetLittleCourseKeyboard();
			// Key highlighting is turned on here, whereas stage 0 turns it off.
			window.updateKeyHighlight(true);
			window.keywordStep4.startAnimation(window.keywordFade4);
		} else if (window.keywordStep == 34) {
			// Mapping 34 to 4 before the re-post makes that later run execute the stage 4 branch.
			// There keywordTopImage is already visible, so the fade-in at stage 4 is skipped.
			window.keywordStep = 4;
			window.keywordTopImage.setVisibility(View.VISIBLE);
			window.keywordTopImage.startAnimation(window.fadeInAnim);
			// wordSets2 is indexed by latinSet2.length - 1, so wordSets2 needs at least as many entries.
			// The next run comes after 2000 ms as stage 4.
			window.applyTextImage(window.keywordTopImage, window.wordSets2.get(window.latinSet2.length - 1)[0]);
			window.courseHandler.postDelayed(window.stepRunnable, 2000L);

		} else if (window.keywordStep == 4) {
			window.keywordScrollY = window.computeViewOffset(window.keywordStep5);
			window.keywordScroll.smoothScrollTo(0, window.keywordScrollY);
			// The dot fades in only when it is not already showing, for example when stage 4 is
			// reached from stage 3 after stage 2 hid it.
			if (window.keywordTopImage.getVisibility() != View.VISIBLE) {
				window.keywordTopImage.setVisibility(View.VISIBLE);
				window.keywordTopImage.startAnimation(window.fadeInAnim);
			}				
			// No branch here handles 5, so further runs do nothing until keywordStep is set to a
			// handled value again.
			window.keywordStep = 5;
			window.keywordStep1.setTextColor(window.normalColor);
			window.keywordStep2.setTextColor(window.normalColor);
			window.keywordStep3.setTextColor(window.normalColor);
			window.keywordStep4.setTextColor(window.normalColor);
			window.keywordStep5.setTextColor(window.highlightColor);
			window.keywordStep5.startAnimation(window.keywordFade5);
		}
	}
}
