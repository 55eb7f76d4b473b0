/*
 * Click handler for the emoji operation popup. When operationBtn1 is pressed on tab 0, the emoji
 * at pendingIndex is removed from the recent list and tab 0 is selected again. The operation popup
 * is then closed.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.RecentSymbols;
import com.brinotro.octopusime.R;

class PhraseSaveListener implements View.OnClickListener {
    final EmojiPopupWindow owner;

    PhraseSaveListener(EmojiPopupWindow owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        try {
            switch (v.getId()) {
                case R.id.operationBtn1:
                    if (owner.emojiSelector.getSelectedId() == 0) {
                        // The key uses type 1, the same type CandidateItemClickListener uses when
                        // it records a committed emoji.
                        String key = owner.emojiAdapter.getEmojiText(owner.pendingIndex);
                        RecentSymbols.getInstance().removeItem(RecentSymbols.getInstance().buildKey(key, 1));
                        // Set before notifySelected, so the selection handling that it triggers
                        // can read the flag.
                        owner.suppressRefresh = true;
                        owner.emojiSelector.notifySelected(0, null);
                    }
                    break;
                default:
                    break;
            }
            if (owner.operationPopup != null) owner.operationPopup.dismiss();
        } catch (Exception e) {
        }
    }
}
