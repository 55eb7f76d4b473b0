/*
 * Click handler that runs the detail activity's share action and does nothing else.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class LairLotteryRefreshListener implements View.OnClickListener {
    final LairLotteryDetailActivity activity;

    LairLotteryRefreshListener(LairLotteryDetailActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.share();
    }
}
