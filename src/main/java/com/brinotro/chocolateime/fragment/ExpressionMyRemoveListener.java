/*
 * Remove listener for the sortable saved-GIF list. Its handler is empty, so a remove event changes
 * no data.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.dragsortlistview.DragSortListView;

class ExpressionMyRemoveListener implements DragSortListView.RemoveListener{
    final ExpressionMyFragment fragment;

    ExpressionMyRemoveListener(ExpressionMyFragment f) {
        fragment = f;
    }

    @Override
    public void remove(int which) {
    }
}
