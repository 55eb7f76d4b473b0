/*
 * Opens the lottery detail screen when a row in the fragment's lottery list is tapped, and puts
 * the tapped entry into the intent under "lottery_object".
 */
package com.brinotro.chocolateime.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.brinotro.chocolateime.account.Lottery;
import com.brinotro.chocolateime.activity.LairLotteryDetailActivity;

class LotteryItemClickListener implements AdapterView.OnItemClickListener
{
    final LotteryFragment fragment;

    LotteryItemClickListener(LotteryFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
        // The position indexes the fragment's lotteries list directly, so that list must hold the
        // same items, in the same order, as the adapter shows.
        Lottery lottery = (Lottery)fragment.lotteries.get(position);
        Intent intent = new Intent(fragment.getBaseActivity(), LairLotteryDetailActivity.class);
        intent.putExtra("lottery_object", lottery);
        fragment.startActivity(intent);
    }
}
