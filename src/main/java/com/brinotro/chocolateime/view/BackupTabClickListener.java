/*
 * Tab click handler that selects mode 0, redraws the mode tabs for it and then passes the dialog
 * to the theme manager's close step.
 */
package com.brinotro.chocolateime.view;

import android.content.Context;
import android.view.View;

import com.brinotro.chocolateime.CustomDialog;

class BackupTabClickListener implements View.OnClickListener {
    final ThemeManager owner;
    final Context context;
    final CustomDialog dialog;

    BackupTabClickListener(ThemeManager owner, Context context, CustomDialog dialog) {
        this.owner = owner;
        this.context = context;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        // Set before updateModeTabs, which is handed the same value, and before the OK handlers
        // read it.
        owner.pendingMode = 0;
        owner.updateModeTabs(this.context, owner.pendingMode);
        owner.applyDialogClose(this.dialog);
    }
}
