/*
 * Click handler for a sort-list row that opens the outer activity's restore dialog, reaching it
 * through the adapter's outer reference.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class ToolSortRefreshClickListener implements View.OnClickListener {
    final ToolSortActivity.SortAdapter adapter;

    ToolSortRefreshClickListener(ToolSortActivity.SortAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        this.adapter.outer.showRecoveryDialog();
    }
}
