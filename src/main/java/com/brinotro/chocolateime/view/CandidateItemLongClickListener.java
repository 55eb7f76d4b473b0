/*
 * Long-press on an emoji cell. On the selector's first tab (id 0) it marks the cell selected and
 * opens a dismissable operation popup over the cell's bounds; on any other tab it behaves as an
 * ordinary click.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class CandidateItemLongClickListener implements View.OnLongClickListener {
    final EmojiPopupWindow.EmojiAdapter holder;
    final int position;

    CandidateItemLongClickListener(EmojiPopupWindow.EmojiAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        if (holder.owner.emojiSelector.getSelectedId() == 0) {
            view.setSelected(true);
            holder.owner.showOperationAtDismissable(view, position, view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        } else {
            view.performClick();
        }
        // Returning true consumes the long press, so no separate click follows the release.
        return true;
    }
}
