/*
 * Click handler that requests the lottery with false as its first flag and the inverse of the
 * stored enabled value as its second.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class LairLotteryToggleListener implements View.OnClickListener {
    final LairLotteryDetailActivity activity;
    final boolean enabled;

    LairLotteryToggleListener(LairLotteryDetailActivity activity, boolean enabled) {
        this.activity = activity;
        this.enabled = enabled;
    }

    public void onClick(View view) {
        this.activity.requestLottery(false, !this.enabled);
    }
}
