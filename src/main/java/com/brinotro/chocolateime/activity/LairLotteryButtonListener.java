/*
 * Main lottery button handler that picks an action from the lottery's counters.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class LairLotteryButtonListener implements View.OnClickListener {
    final LairLotteryDetailActivity activity;

    LairLotteryButtonListener(LairLotteryDetailActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        // Checked in order: remaining tries open the picker with true, a share limit of 0 or less
        // opens it with false, otherwise the extra menu appears only if joining by share or score
        // is possible.
        if(this.activity.lottery.getLeftTimes() > 0) {
            this.activity.showPicker(true);
        } else if(this.activity.lottery.getShareLimit() <= 0) {
            this.activity.showPicker(false);
        } else {
            if(this.activity.lottery.canJoinByShare() || this.activity.lottery.canJoinByScore()) {
                this.activity.showMoreMenu();
            }
        }

    }
}
