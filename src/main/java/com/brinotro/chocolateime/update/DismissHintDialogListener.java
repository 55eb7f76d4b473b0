/*
 * Dialog button listener that only closes the clicked dialog; it keeps the AppUpdater it was built
 * with.
 */
package com.brinotro.chocolateime.update;

import android.content.DialogInterface;

/**
 * 退出更新应用提示框
 * 
 */
class DismissHintDialogListener implements DialogInterface.OnClickListener {
    final AppUpdater owner;

    DismissHintDialogListener(AppUpdater owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
