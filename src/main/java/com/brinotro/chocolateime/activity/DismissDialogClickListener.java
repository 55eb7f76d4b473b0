/*
 * Dialog button listener for the lottery details screen that closes the dialog it was clicked in,
 * whichever button was pressed.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;

/**
 * 提示框
 */
class DismissDialogClickListener implements android.content.DialogInterface.OnClickListener {

    final LairMyLotteryDetailsActivity activity;

    DismissDialogClickListener(LairMyLotteryDetailsActivity activity) {
        this.activity = activity;
    }


    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
