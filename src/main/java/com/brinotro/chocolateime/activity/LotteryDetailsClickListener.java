/*
 * Click listener that passes any click on its view straight to the lottery details activity's
 * submitNumber, with no checks of its own.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class LotteryDetailsClickListener implements View.OnClickListener {

    final LairMyLotteryDetailsActivity activity;

    LotteryDetailsClickListener(LairMyLotteryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitNumber();
    }
}
