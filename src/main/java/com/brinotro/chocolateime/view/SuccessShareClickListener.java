/*
 * Share-button listener: it forwards the click to the owner's shareListener when one was set, then
 * dismisses the LotterySuccessPopWindow in either case, so the share action runs before the popup
 * closes.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class SuccessShareClickListener implements View.OnClickListener {
    final LotterySuccessPopWindow owner;
    
    SuccessShareClickListener(LotterySuccessPopWindow lotterysuccesspopwindow) {
        this.owner = lotterysuccesspopwindow;
    }
    
    public void onClick(View view) {
        if (this.owner.shareListener != null) {
            this.owner.shareListener.onClick(view);
        }
        this.owner.dismiss();
    }
}
