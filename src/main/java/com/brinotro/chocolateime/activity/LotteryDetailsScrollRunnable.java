package com.brinotro.chocolateime.activity;

import android.widget.ScrollView;

/**
 * 滚动视图
 */
class LotteryDetailsScrollRunnable implements Runnable {

    final LotteryDetailsAppendCallback callback;

    LotteryDetailsScrollRunnable(LotteryDetailsAppendCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // FOCUS_DOWN scrolls to the bottom of the view, where the appended numbers are.
        callback.activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
    }
}
