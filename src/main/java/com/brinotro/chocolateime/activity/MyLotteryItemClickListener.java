/*
 * Opens the details screen for a tapped entry in the my-lottery list.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.account.Lottery;

/**
 * 点击我的抽奖跳转到抽奖详情
 */
class MyLotteryItemClickListener implements AdapterView.OnItemClickListener {

    final LairMyLotteryActivity activity;

    MyLotteryItemClickListener(LairMyLotteryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes the activity's lotteries list directly, so that list must be in the
        // same order as the adapter's rows.
        Lottery lottery = activity.lotteries.get(position);
        Intent intentEmpty = new Intent(activity, LairMyLotteryDetailsActivity.class);
        Bundle bundle = new Bundle();
        // The Lottery is passed as a Serializable under the key "lottery_object", and the
        // receiving screen has to read that same key.
        bundle.putSerializable("lottery_object", lottery);
        intentEmpty.putExtras(bundle);
        activity.startActivity(intentEmpty);
    }
}
