/*
 * Runs BaseActivity.syncUserData as a BroadcastTask: the activity and both flags are fixed at
 * construction and passed unchanged to that call whenever execute runs, with any exception left to
 * the caller.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.task.BroadcastTask;

class ActivityTask extends BroadcastTask {
    final BaseActivity activity;
    final boolean firstFlag;
    final boolean secondFlag;

    ActivityTask(final BaseActivity activity, final boolean firstFlag, final boolean secondFlag) {
        super();
        this.activity = activity;
        this.firstFlag = firstFlag;
        this.secondFlag = secondFlag;
    }

    @Override
    public void execute() throws Exception {
        activity.syncUserData(firstFlag, secondFlag);
    }
}
