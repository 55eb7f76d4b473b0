/*
 * Long-click handler that opens the restore dialog; returning false marks the long click as not
 * consumed.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class ToolSortLongClickListener implements View.OnLongClickListener {
    final ToolSortActivity activity;

    ToolSortLongClickListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onLongClick(View el) {
        this.activity.showRecoveryDialog();
        return false;
    }
}
