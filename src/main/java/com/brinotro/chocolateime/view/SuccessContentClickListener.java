/*
 * Click listener whose onClick does nothing; LotterySuccessPopWindow sets it on its content
 * container so that taps there are consumed.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class SuccessContentClickListener implements View.OnClickListener {
    final LotterySuccessPopWindow owner;
    
    SuccessContentClickListener(LotterySuccessPopWindow lotterysuccesspopwindow) {
        this.owner = lotterysuccesspopwindow;
    }
    
    public void onClick(View view) {}
}
