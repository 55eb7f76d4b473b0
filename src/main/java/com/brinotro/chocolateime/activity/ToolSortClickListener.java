/*
 * Click handler that opens the tool-sort screen's dialog for restoring the default sort order.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class ToolSortClickListener implements View.OnClickListener {
    final ToolSortActivity activity;

    ToolSortClickListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View el) {
        this.activity.showRecoverySortDialog();
    }
}
