/*
 * Click handler that switches the tool screen between selecting and sorting. It flips inSortMode,
 * rebuilds the displayed items from the enabled tools and swaps in a new adapter, with dragging
 * set to match the mode. Entering sort mode with no enabled tools is refused.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ToolSortSelectToggleClickListener implements View.OnClickListener {
    final ToolSortActivity activity;

    ToolSortSelectToggleClickListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        boolean z = false;
        ToolSortActivity toolSortActivity = this.activity;
        // z becomes the negation of inSortMode, so the flag simply toggles.
        if (!this.activity.inSortMode) {
            z = true;
        }
        toolSortActivity.inSortMode = z;
        // backupTools is recomputed from allTools on each toggle, so the sort list matches the
        // current checkboxes.
        this.activity.backupTools = this.activity.filterEnabled(this.activity.allTools);
        this.activity.items = this.activity.buildItems(this.activity.backupTools);
        // Nothing selected: undo the toggle and tell the user
        if (this.activity.inSortMode && this.activity.items.size() == 0) {
            toolSortActivity = this.activity;
            // inSortMode is true on this path, so z is false and the toggle is undone before the
            // toast.
            if (this.activity.inSortMode) {
                z = false;
            } else {
                z = true;
            }
            toolSortActivity.inSortMode = z;
            UiUtils.showToastBottom(this.activity.context, this.activity.resources.getString(R.string.tool_sort_no_select_toast), 0);
            return;
        }
        if (this.activity.inSortMode) {
            this.activity.recoveryTitle.setVisibility(View.VISIBLE);
        } else {
            this.activity.recoveryTitle.setVisibility(View.GONE);
        }
        this.activity.initActionBar(this.activity.resources.getString(R.string.title_tool_sort_right_sort), false, true, 0, this.activity.resources.getString(R.string.title_tool_sort_right_sort), this.activity.sortClickListener);
        this.activity.setRightVisibility(8);
        this.activity.listView.setDragEnabled(this.activity.inSortMode);
        this.activity.adapter = this.activity.new SortAdapter(this.activity.items);
        this.activity.listView.setAdapter(this.activity.adapter);

    }
}
