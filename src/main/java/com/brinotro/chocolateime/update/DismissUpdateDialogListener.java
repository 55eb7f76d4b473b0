/*
 * Dialog button listener whose only action is to dismiss the clicked dialog; it stores the
 * AppUpdater it receives.
 */
package com.brinotro.chocolateime.update;

import android.content.DialogInterface;

/**
 * 退出更新应用提示框
 * 
 */
class DismissUpdateDialogListener implements DialogInterface.OnClickListener {
    final AppUpdater owner;
    
    DismissUpdateDialogListener(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
