/*
 * Drop handler for the sortable saved-GIF list. It moves the GIF inside GifManager and then
 * reloads the adapter from GifManager's list.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.dragsortlistview.DragSortListView;

class ExpressionMyDragListener implements DragSortListView.DropListener{
    final ExpressionMyFragment fragment;

    ExpressionMyDragListener(ExpressionMyFragment f) {
        fragment = f;
    }

    @Override
    public void drop(int from, int to) {
        // Dropping an item where it started is a no-op, so neither the move nor the refresh runs.
        if (from != to) {
            GifManager.getInstance().moveGif(from, to);
            if (fragment.expressionAdapter != null) {
                fragment.expressionAdapter.setItems(GifManager.getInstance()
                        .getGifList());
                fragment.expressionAdapter.notifyDataSetChanged();
            }
        }
    }
}
