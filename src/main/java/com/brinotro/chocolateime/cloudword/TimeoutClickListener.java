/*
 * Cancel listener for the finding dialog. It closes the dialog and drops the pending message 5, so
 * the delayed new-words prompt never appears.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.DialogInterface;

class TimeoutClickListener implements DialogInterface.OnClickListener {

    final SceneWordManager parent;

    TimeoutClickListener(SceneWordManager parent) {
        this.parent = parent;
    }

    // 超时的点击监听
    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        parent.handler.removeMessages(5);
    }
}
