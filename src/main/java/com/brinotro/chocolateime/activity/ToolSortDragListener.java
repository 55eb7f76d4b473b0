/*
 * Drop handler for the draggable tool list. A move between two different positions reorders
 * backupTools and rebuilds the rows with a fresh adapter. It then merges the new order into
 * allTools, saves it and marks the screen as changed.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.dragsortlistview.DragSortListView;

class ToolSortDragListener implements DragSortListView.DropListener {
    final ToolSortActivity activity;

    ToolSortDragListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void drop(int from, int to) {
        // A drop back onto its own slot does nothing, so nothing is saved.
        if (from != to) {
            this.activity.backupTools = ToolListSortStore.getInstance().moveTool(from, to, this.activity.backupTools);
            this.activity.items = this.activity.buildItems(this.activity.backupTools);
            this.activity.adapter = this.activity.new SortAdapter(this.activity.items);
            this.activity.listView.setAdapter(this.activity.adapter);
            // allTools must take backupTools' order before saving, because the full list is saved,
            // not the enabled subset that is shown.
            this.activity.allTools = this.activity.copyValues(this.activity.allTools, this.activity.backupTools);
            ToolListSortStore.getInstance().saveToolList(this.activity.allTools);
            ToolSortActivity.changed = true;
        }
    }
}
