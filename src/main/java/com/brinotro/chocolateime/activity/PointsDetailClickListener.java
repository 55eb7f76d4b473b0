/*
 * Retry click for the points detail screen. It fetches points again only when checkNetwork returns
 * true.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

/**
 * 重试
 */
class PointsDetailClickListener implements View.OnClickListener {

    final LairPointsDetailActivity activity;

    PointsDetailClickListener(LairPointsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (activity.checkNetwork()) {
            activity.fetchPoints();
        }
    }
}
