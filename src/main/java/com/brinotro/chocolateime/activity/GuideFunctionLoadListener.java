/*
 * Runs when the guide's GIF load task reports a result. It copies the GIFs into the activity and
 * posts the pending runnable to the handler.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class GuideFunctionLoadListener implements ProtocolRunner.ResultCallback {

    final GuideFunctionActivity activity;

    GuideFunctionLoadListener(GuideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int orderId, AppException e) {
        // This runs the same way whether or not e is set, so gifs holds whatever the task
        // returned.
        activity.gifs = activity.gifLoadTask.getGifs();
        // Posting moves the follow-up work onto the handler's thread.
        activity.handler.post(activity.pendingRunnable);
    }
}
