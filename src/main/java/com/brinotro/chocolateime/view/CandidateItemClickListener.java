/*
 * Click handler bound to one emoji cell. It resolves the cell's position to emoji text through the
 * adapter, commits that text to the input method, and records the use in RecentSymbols under a
 * type-1 key.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.RecentSymbols;

class CandidateItemClickListener implements View.OnClickListener {
    final EmojiPopupWindow.EmojiAdapter holder;
    final int position;

    CandidateItemClickListener(EmojiPopupWindow.EmojiAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        holder.owner.ime.notifyUserInteraction();
        String emoji = holder.parseEmojiText(this.position);
        holder.owner.ime.commitText(emoji, true, false);
        RecentSymbols.getInstance().recordUsage(RecentSymbols.getInstance().buildKey(emoji, 1));
    }
}
