/*
 * Applies the result of a LuckDrawRequest to the lottery fragment. On success it swaps in the
 * request's prizes and the stored time difference and refreshes the list; on any other code it
 * asks the points screen to refresh.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.net.request.LuckDrawRequest;
import com.brinotro.chocolateime.util2.AppSettings;

class LotteryLoadCallback implements ProtocolRunner.ResultCallback
{
    final LotteryFragment fragment;
    final LuckDrawRequest request;

    LotteryLoadCallback(LotteryFragment fragment, LuckDrawRequest request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onResult(int code, AppException exception)
    {
        // Code 50000 returns before anything else, so neither the list nor the points screen hears
        // of it, not even through onAfterLoad.
        if (code == 50000)
            return;
        if (code == 0)
        {
            this.fragment.lotteries = this.request.getPrizes();
            // The time difference is read from settings, not from the request; when the key is
            // missing it becomes 0.
            this.fragment.timeDiff = AppSettings.getLong("lottery_time_diff", 0L);
            this.fragment.adapter.notifyDataSetChanged();
        }
        else if (this.fragment.pointsActivity != null)
        {
            this.fragment.pointsActivity.onRefresh();
        }
        // Runs for every code except 50000, after either branch above has run.
        if (this.fragment.pointsActivity != null)
            this.fragment.pointsActivity.onAfterLoad();
    }
}
