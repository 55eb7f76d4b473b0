/*
 * On completion, clears the manager's current upload task and posts message 0 to its handler after
 * 100 ms.
 */
package com.brinotro.chocolateime.cloudword;

class ResetCallback implements WordUploadManager.DoneListener {
    final WordUploadManager manager;

    ResetCallback(WordUploadManager manager) {
        this.manager = manager;
    }

    @Override
    public void onDone() {
        manager.currentTask = null;
        manager.handler.sendEmptyMessageDelayed(0, 100L);
    }
}
