/*
 * Confirm handler that restores the default order among the enabled tools. It reorders backupTools
 * by tool sequence and copies that order into allTools. It then rebuilds the list and adapter,
 * saves allTools, shows a toast and marks the screen as changed.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ToolSortSortResetListener implements DialogInterface.OnClickListener {
    final ToolSortActivity activity;

    ToolSortSortResetListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        this.activity.backupTools = this.activity.orderByToolSeqCompact(this.activity.backupTools);
        // allTools is rebuilt before saving because the full list is saved, not the enabled
        // subset.
        this.activity.allTools = this.activity.copyValues(this.activity.allTools,
                this.activity.backupTools);
        this.activity.items = this.activity.buildItems(this.activity.backupTools);
        this.activity.adapter = this.activity.new SortAdapter(this.activity.items);
        this.activity.listView.setAdapter(this.activity.adapter);
        ToolListSortStore.getInstance().saveToolList(this.activity.allTools);
        UiUtils.showToastBottom(this.activity.context,
                this.activity.resources.getString(R.string.tool_sort_recovery_sort_default_ok), 0);
        ToolSortActivity.changed = true;
    }

}
