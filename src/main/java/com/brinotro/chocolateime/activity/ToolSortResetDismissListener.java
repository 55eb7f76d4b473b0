/*
 * Dialog button handler for the tool-sort reset dialog that only closes the clicked dialog,
 * leaving lists and settings untouched.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

class ToolSortResetDismissListener implements DialogInterface.OnClickListener {
    final ToolSortActivity activity;

    ToolSortResetDismissListener(ToolSortActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
