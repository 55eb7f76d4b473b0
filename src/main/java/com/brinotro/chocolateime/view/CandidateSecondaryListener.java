/*
 * Long-press on a GIF category tab asks for confirmation. Tab 0 offers to clear the GIFs, and a
 * later tab offers to delete its category; for example, tab 3 deletes category 2. Nothing happens
 * while the GIF detail popup is showing.
 */
package com.brinotro.chocolateime.view;

import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;

class CandidateSecondaryListener implements CandidateRegionView.OnLongItemSelectedListener {
    final EmojiPopupWindow owner;

    CandidateSecondaryListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onLongItemSelected(int index, CharSequence name) {
        if (owner.gifDetailPopup != null && owner.gifDetailPopup.isShowing()) {
            return;
        }
        if (index == 0) {
            owner.confirmClearGif();
        } else {
            // the first tab is not a gif category, so categories start at 1
            owner.confirmDeleteGif(index - 1, name);
        }
    }
}
