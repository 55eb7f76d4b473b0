/*
 * Confirm handler that resets tool ordering and selection to their defaults. It deletes the saved
 * sort file and clears select-all, then reloads the tool list and orders it by sequence with
 * enabled tools first. Finally it rebuilds the adapter, saves the result, shows a success toast
 * and marks the screen as changed.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ToolSortResetConfirmListener implements DialogInterface.OnClickListener {
    final ToolSortActivity activity;

    ToolSortResetConfirmListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The files path is joined to the file name with no separator, so it must already end with
        // one.
        String path = new StringBuilder(String.valueOf(StoragePaths.getFilesPath()))
                .append("tool_list_sort.json").toString();
        FileUtils.deleteFile(path);
        AppSettings.putBoolean("tool_sort_sellect_all", false);
        // Dragging stays enabled only if the screen is currently in sort mode.
        this.activity.listView.setDragEnabled(this.activity.inSortMode);
        this.activity.allTools = ToolListSortStore.getInstance().loadToolList();
        this.activity.allTools = this.activity.orderByToolSeq(this.activity.allTools);
        this.activity.sortedTools = this.activity.moveEnabledFirst(this.activity.allTools);
        this.activity.items = this.activity.buildItems(this.activity.sortedTools);
        this.activity.adapter = this.activity.new SortAdapter(this.activity.items);
        this.activity.listView.setAdapter(this.activity.adapter);
        ToolListSortStore.getInstance().saveToolList(this.activity.allTools);
        UiUtils.showToastBottom(this.activity.context,
                this.activity.resources.getString(R.string.tool_sort_recovery_default_ok), 0);
        ToolSortActivity.changed = true;
    }
}
