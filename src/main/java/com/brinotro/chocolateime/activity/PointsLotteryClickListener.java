/*
 * Retry click for the points and lottery tab screen. It checks the account again only when
 * checkNetwork returns true.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class PointsLotteryClickListener implements View.OnClickListener {

    final PointsLotteryTabActivity activity;

    PointsLotteryClickListener(PointsLotteryTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkNetwork()) {
            activity.checkAccount();
        }
    }
}
