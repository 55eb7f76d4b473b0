/*
 * Minus-button listener: it calls the owner's updateLottery with the stored price and range and
 * the count lowered by one, and updateLottery then clamps the result.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class LotteryMinusClickListener implements View.OnClickListener {
    final LotteryCommitPopWindow owner;
    
    LotteryMinusClickListener(LotteryCommitPopWindow loterypopwindow) {
        this.owner = loterypopwindow;
    }
    
    public void onClick(View view) {
        this.owner.updateLottery(this.owner.unitPrice, this.owner.count - 1, this.owner.minCount, this.owner.maxCount);
    }
}
