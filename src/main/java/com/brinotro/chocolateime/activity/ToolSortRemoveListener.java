/*
 * Remove handler for the draggable tool list. It deletes the item at the removed position from the
 * activity's adapter, then passes that position on to the list view.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.dragsortlistview.DragSortListView;

class ToolSortRemoveListener implements DragSortListView.RemoveListener {
    final ToolSortActivity activity;

    ToolSortRemoveListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void remove(int which) {
        this.activity.adapter.remove(this.activity.adapter.getItem(which));
        this.activity.listView.b(which);
    }
}
