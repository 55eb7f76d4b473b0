/*
 * A long press on the first selector tab (index 0) asks to clear the emoji history through
 * confirmClearEmoji. Long presses on any other tab are ignored.
 */
package com.brinotro.chocolateime.view;

import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;

class CandidateZeroActionListener implements CandidateRegionView.OnLongItemSelectedListener {
    final EmojiPopupWindow owner;

    CandidateZeroActionListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onLongItemSelected(int index, CharSequence name) {
        if (index == 0) {
            owner.confirmClearEmoji();
        }
    }
}
