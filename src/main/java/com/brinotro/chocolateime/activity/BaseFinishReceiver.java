/*
 * Finishes its activity when the finish-all broadcast arrives, unless the broadcast names this
 * receiver as the one to spare. The activity finishes through finishWithoutBroadcast.
 */
package com.brinotro.chocolateime.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class BaseFinishReceiver extends BroadcastReceiver {

    final BaseActivity activity;

    BaseFinishReceiver(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("com.brinotro.chocolateime.ACTION_FINISH_ACTIVITIES")) {
            int activityExclude = intent.getIntExtra("com.brinotro.chocolateime.extra_activity_name", 0);
            // The excluded id is compared with this receiver's hashCode, not the activity's. A
            // broadcast without the extra reads 0, so every receiver whose hash differs from 0
            // finishes.
            if (this.hashCode() != activityExclude) {
                activity.finishWithoutBroadcast();
            }
        }
    }
}
