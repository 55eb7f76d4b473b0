/*
 * Long-press on a GIF cell. On tab 0 it opens the operation popup over the cell's bounds. On other
 * tabs it opens the GIF detail popup for the stored file, anchored at the popup's anchorView.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

import com.brinotro.chocolateime.util.StoragePaths;

class HistoryLongClickListener implements View.OnLongClickListener {
    final EmojiPopupWindow.GifAdapter holder;
    final int position;

    HistoryLongClickListener(EmojiPopupWindow.GifAdapter holder, int position) {
        this.holder = holder;
        this.position = position;
    }

    @Override
    public boolean onLongClick(View view) {
        if (holder.owner.emojiSelector.getSelectedId() == 0) {
            holder.owner.showOperationAt(view, position, view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
        } else {
            holder.owner.showGifDetail(holder.owner.anchorView, view.getLeft(), view.getTop(), view.getRight(), view.getBottom(),
                    StoragePaths.getGifPath() + holder.gifNames.get(position));
        }
        // Returning true stops a click from also firing after the long press.
        return true;
    }
}
