/*
 * ExpUploadTask whose upload step only resets the UsrExpCollector upload timer.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.util2.UsrExpCollector;

    class ExpCollectorCleanupTask extends UserExpCollectorTestActivity.ExpUploadTask {

        final UserExpCollectorTestActivity activity;

        ExpCollectorCleanupTask(UserExpCollectorTestActivity activity) {
            // ExpUploadTask is an inner class of UserExpCollectorTestActivity, so its constructor
            // needs the enclosing activity through activity.super().
            activity.super();
            this.activity = activity;
        }

        @Override
        protected void doUpload() {
            UsrExpCollector.resetUploadTimer();
        }
    }
