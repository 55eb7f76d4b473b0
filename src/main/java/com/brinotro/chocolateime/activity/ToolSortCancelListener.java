/*
 * Dialog button handler for tool sorting that only closes the clicked dialog, leaving lists and
 * settings unchanged.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class ToolSortCancelListener implements DialogInterface.OnClickListener {
    final ToolSortActivity activity;

    ToolSortCancelListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
