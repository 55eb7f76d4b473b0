/*
 * Click handler that opens LairMyLotteryActivity. The fragment's base activity is the intent
 * context, and the fragment launches the activity.
 */
package com.brinotro.chocolateime.fragment;

import android.content.Intent;
import android.view.View;

import com.brinotro.chocolateime.activity.LairMyLotteryActivity;

class LotteryOpenClickListener implements View.OnClickListener {
    final LotteryFragment fragment;

    LotteryOpenClickListener(LotteryFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(fragment.getBaseActivity(),
                LairMyLotteryActivity.class);
        fragment.startActivity(intent);
    }
}
