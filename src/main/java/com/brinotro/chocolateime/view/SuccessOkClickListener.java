/*
 * Dismisses the owning LotterySuccessPopWindow on any click; showResult uses it for the OK button.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class SuccessOkClickListener implements View.OnClickListener {
    final LotterySuccessPopWindow owner;
    
    SuccessOkClickListener(LotterySuccessPopWindow lotterysuccesspopwindow) {
        this.owner = lotterysuccesspopwindow;
    }
    
    public void onClick(View view) {
        this.owner.dismiss();
    }
}
