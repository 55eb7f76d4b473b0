/*
 * Upload task for the test screen whose upload step does nothing but reset the experience
 * collector's upload timer.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.util2.UsrExpCollector;

class UserExpTestTask extends UserExpCollectorTestActivity.ExpUploadTask {
    final UserExpTestClickListener outer;

    UserExpTestTask(UserExpTestClickListener outer) {
        // ExpUploadTask is an inner class, so its constructor needs an enclosing activity
        // instance, which this qualified super call supplies.
        outer.activity.super();
        this.outer = outer;
    }

    @Override
    protected void doUpload() {
        UsrExpCollector.resetUploadTimer();
    }
}
