/*
 * Dismisses the owning LotterySuccessPopWindow on any click; that popup attaches this listener to
 * its background overlay.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class SuccessOverlayClickListener implements View.OnClickListener {
    final LotterySuccessPopWindow owner;
    
    SuccessOverlayClickListener(LotterySuccessPopWindow lotterysuccesspopwindow) {
        this.owner = lotterysuccesspopwindow;
    }
    
    public void onClick(View view) {
        this.owner.dismiss();
    }
}
