/*
 * Dismisses the owning LotteryCommitPopWindow on any click; that popup attaches this listener to
 * its background overlay.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class LotteryOverlayClickListener implements View.OnClickListener {
    final LotteryCommitPopWindow owner;
    
    LotteryOverlayClickListener(LotteryCommitPopWindow loterypopwindow) {
        this.owner = loterypopwindow;
    }
    
    public void onClick(View view) {
        this.owner.dismiss();
    }
}
