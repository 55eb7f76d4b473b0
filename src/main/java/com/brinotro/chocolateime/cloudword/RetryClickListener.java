/*
 * OK listener of the new-scene-words prompt. Through the handler's parent, it asks the manager to
 * download the found words with a visible progress dialog.
 */
package com.brinotro.chocolateime.cloudword;

import android.content.DialogInterface;

class RetryClickListener implements DialogInterface.OnClickListener {

    final ProgressHandler parent;

    RetryClickListener(ProgressHandler parent) {
        this.parent = parent;
    }

    //同意连接后再次处理请求
    @Override
    public void onClick(DialogInterface dialog, int which) {
        parent.parent.requestScene(SceneWordManager.ACTION_DOWNLOADING, false);
    }
}
