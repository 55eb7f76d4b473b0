/*
 * Click handler for the select-all checkbox. It flips the checkbox, stores the new state under the
 * shared tool_sort_sellect_all key and applies it to every tool through selectAll.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util2.AppSettings;

class ToolSortSelectAllClickListener implements View.OnClickListener {
    final ToolSortActivity.SortAdapter adapter;

    ToolSortSelectAllClickListener(ToolSortActivity.SortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        boolean isChecked = this.adapter.outer.selectAllView.isChecked();
        this.adapter.outer.selectAllView.setChecked(!isChecked);
        // The key's spelling must match the other tool-sort listeners that read and write it.
        AppSettings.putBoolean("tool_sort_sellect_all", !isChecked);
        this.adapter.outer.selectAll(!isChecked);
    }
}
