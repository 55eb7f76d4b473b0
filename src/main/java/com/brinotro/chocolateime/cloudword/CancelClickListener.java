/*
 * Button listener that cancels its dialog; ProgressHandler attaches it as the negative button of
 * the prompt offering newly found scene words.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.DialogInterface;

class CancelClickListener implements DialogInterface.OnClickListener {

    final ProgressHandler parent;

    CancelClickListener(ProgressHandler parent) {
        this.parent = parent;
    }

    // 取消按钮的监听
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
