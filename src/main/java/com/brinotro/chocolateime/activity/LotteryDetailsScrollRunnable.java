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
        // FOCUS_UP scrolls to the top of the view, not to the appended numbers.
        callback.activity.scrollView.fullScroll(ScrollView.FOCUS_UP);
    }
}
