/*
 * Dismisses the owning LotteryCommitPopWindow on any click; that popup attaches this listener to
 * its back arrow.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class LotteryBackClickListener implements View.OnClickListener {
    final LotteryCommitPopWindow owner;
    
    LotteryBackClickListener(LotteryCommitPopWindow loterypopwindow) {
        this.owner = loterypopwindow;
    }
    
    public void onClick(View view) {
        this.owner.dismiss();
    }
}
