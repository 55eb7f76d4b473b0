/*
 * Dismisses the owning LotterySuccessPopWindow on any click; that popup attaches this listener to
 * its back arrow.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class SuccessBackClickListener implements View.OnClickListener {
    final LotterySuccessPopWindow owner;
    
    SuccessBackClickListener(LotterySuccessPopWindow lotterysuccesspopwindow) {
        this.owner = lotterysuccesspopwindow;
    }
    
    public void onClick(View view) {
        this.owner.dismiss();
    }
}
