/*
 * Click listener whose onClick does nothing; LotteryCommitPopWindow sets it on its content
 * container so that taps there are consumed.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class LotteryContentClickListener implements View.OnClickListener {
    final LotteryCommitPopWindow owner;
    
    LotteryContentClickListener(LotteryCommitPopWindow loterypopwindow) {
        this.owner = loterypopwindow;
    }
    
    public void onClick(View view) {}
}
