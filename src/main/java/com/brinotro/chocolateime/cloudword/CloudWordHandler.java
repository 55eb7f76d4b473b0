/*
 * Handles message 0 as the task's timeout: cancels the CloudWordTask, then hands its current
 * result code and the shared static word list to the listener once, clearing it.
 */
package com.brinotro.chocolateime.cloudword;

import android.os.Handler;
import android.os.Message;

class CloudWordHandler extends Handler {
    final CloudWordTask task;

    CloudWordHandler(CloudWordTask task) {
        this.task = task;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                task.cancelRequest();
                if (task.callback != null) {
                    task.callback.onResult(task.resultCode, CloudWordTask.resultList);
                    task.callback = null;
                }
                break;
        }
    }
}
