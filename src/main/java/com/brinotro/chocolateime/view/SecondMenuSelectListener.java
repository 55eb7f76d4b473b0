/*
 * Handles taps in the second-level menu. It reports the interaction, hides any toast and opens the
 * emotion category at the sub-index, passing true as CandidateSelectListener does for the 动物 tab.
 */
package com.brinotro.chocolateime.view;

import com.brinotro.chocolateime.view.candidatelayout.CandidateSecondMenuRegionView;

class SecondMenuSelectListener implements CandidateSecondMenuRegionView.OnItemSelectedListener {
    final EmojiPopupWindow owner;

    SecondMenuSelectListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int secondIndex, CharSequence name) {
        owner.ime.notifyUserInteraction();
        owner.hideToast();
        owner.showEmotionCategory(secondIndex, true);
    }
}
