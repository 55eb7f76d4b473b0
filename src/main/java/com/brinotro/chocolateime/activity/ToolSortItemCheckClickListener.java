/*
 * Per-row click handler that toggles one tool's added status and pushes the change through every
 * list the activity keeps. These are the row item in sortedTools, the full allTools list, the
 * displayed items and the enabled subset backupTools. It then recomputes the select-all setting
 * and checkbox from those lists, persists allTools and marks the screen as changed.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.CheckedTextView;

import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.util2.AppSettings;

class ToolSortItemCheckClickListener implements View.OnClickListener {
    final ToolSortActivity.SortAdapter adapter;
    final int position;

    ToolSortItemCheckClickListener(ToolSortActivity.SortAdapter adapter, int position) {
        this.adapter = adapter;
        this.position = position;
    }

    @Override
    public void onClick(View view) {
        // The view is the row's CheckedTextView. The flag flips from its current state, and every
        // later step uses !checked as the new status.
        boolean checked = ((CheckedTextView) view).isChecked();
        ((CheckedTextView) view).setChecked(!checked);
        ToolListSortStore.ToolListItem item = (ToolListSortStore.ToolListItem) this.adapter.outer.sortedTools.get(this.position);
        item.setAddStatus(!checked);
        this.adapter.outer.allTools = this.adapter.outer.updateToolStatus(item, !checked);
        this.adapter.outer.sortedTools.setValueAt(this.position, item);
        this.adapter.outer.items = this.adapter.outer.buildItems(this.adapter.outer.sortedTools);
        this.adapter.outer.adapter.setItems(this.adapter.outer.items);
        this.adapter.outer.adapter.notifyDataSetChanged();
        this.adapter.outer.backupTools = this.adapter.outer.filterEnabled(this.adapter.outer.allTools);
        // Select-all is on only when every listed tool is enabled. For example, 5 listed and 5
        // enabled gives true; unchecking one gives 4 against 5 and so false.
        if (this.adapter.outer.sortedTools.size() == this.adapter.outer.backupTools.size()) {
            AppSettings.putBoolean("tool_sort_sellect_all", true);
        } else {
            AppSettings.putBoolean("tool_sort_sellect_all", false);
        }
        this.adapter.outer.selectAllView.setChecked(AppSettings.getBoolean("tool_sort_sellect_all", false));
        ToolListSortStore.getInstance().saveToolList(this.adapter.outer.allTools);
        ToolSortActivity.changed = true;
    }
}
