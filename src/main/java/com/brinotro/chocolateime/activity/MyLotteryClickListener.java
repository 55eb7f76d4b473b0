/*
 * Retry click for the my-lottery list. It reloads the data only when checkNetwork returns true;
 * otherwise the click does nothing here.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

/**
 * 点击重试
 */
class MyLotteryClickListener implements View.OnClickListener {

    final LairMyLotteryActivity activity;

    MyLotteryClickListener(LairMyLotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        if (activity.checkNetwork()) {
            activity.loadData();
        }
    }
}
