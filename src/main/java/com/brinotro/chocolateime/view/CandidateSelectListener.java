/*
 * Reacts to a tab tap in the popup's selector. It records the index, hides the empty-state text
 * and then loads content according to currentMode: 0 selects an emoji category, 1 an emotion
 * category and any other value a GIF category.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;

class CandidateSelectListener implements CandidateRegionView.OnItemSelectedListener {
    final EmojiPopupWindow owner;

    CandidateSelectListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onItemSelected(int index, CharSequence name) {
        owner.ime.notifyUserInteraction();
        // HistoryClickListener later passes this index to GifManager.shareGif.
        owner.lastSelectedIndex = index;
        owner.hideToast();
        owner.noEmojiText.setVisibility(View.GONE);
        owner.contentContainer2.setVisibility(View.VISIBLE);

        if (owner.currentMode == 0) {
            owner.selectCategory(index);
        } else if (owner.currentMode == 1) {
            owner.noEmojiText.setVisibility(View.GONE);
            // Only a tab named exactly 动物 shows the second-level menu and opens its sub-category 0
            // with the flag set to true. Every other tab hides that menu and opens the category at
            // the tab's own index with the flag set to false.
            if (name.toString().equals("动物")) {
                owner.contentContainer2.setVisibility(View.VISIBLE);
                owner.noEmojiText.setVisibility(View.GONE);
                owner.candidateView.setVisibility(View.VISIBLE);
                owner.secondMenuSelector.setVisibility(View.VISIBLE);
                owner.refreshSecondMenu();
                owner.showEmotionCategory(0, true);
            } else {
                owner.showEmotionCategory(index, false);
                owner.contentContainer2.setVisibility(View.VISIBLE);
                owner.candidateView.setVisibility(View.VISIBLE);
                owner.secondMenuSelector.setVisibility(View.GONE);
            }
        } else {
            owner.noEmojiText.setVisibility(View.GONE);
            owner.loadGifCategory(index);
            // The adapter is set on the GIF grid again after loading, which makes the grid rebuild
            // its cells from the newly loaded category.
            owner.gifGrid.setAdapter(owner.gifAdapter);
        }
    }
}
