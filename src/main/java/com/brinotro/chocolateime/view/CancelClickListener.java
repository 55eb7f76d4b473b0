/*
 * Dialog button listener that cancels whichever dialog delivered the click, no matter which button
 * was pressed.
 */
package com.brinotro.chocolateime.view;

import android.content.DialogInterface;

/**
 * 取消操作的listener, 关闭当前对话框.
 */
class CancelClickListener implements DialogInterface.OnClickListener {
    final CustomWordPopup2 owner;

    CancelClickListener(CustomWordPopup2 owner) {
        this.owner = owner;
    }
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
