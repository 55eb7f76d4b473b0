/*
 * Handles the reply to the my-lottery record request by choosing which of four views the activity
 * shows: the list, a no-data view, a loading view or an error view.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.LotteryRecordRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

/**
 * 加载我的抽奖列表
 */
class MyLotteryListCallback implements ProtocolRunner.ResultCallback {

    final LairMyLotteryActivity activity;
    final LotteryRecordRequest data;

    MyLotteryListCallback(LairMyLotteryActivity activity, LotteryRecordRequest data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        // Code 50000 returns at once and leaves every view as it was.
        if (errorCode == 50000) {
            return;
        }
        if (errorCode == 0) {
            // The request's items replace the activity's list, which item clicks then index.
            activity.lotteries = data.getLotteryItems();
            // A non-empty result fills the adapter and shows the list. An empty one shows the
            // no-data view and hides the list.
            if (activity.lotteries.size() > 0) {
                activity.adapter.setItems(activity.lotteries);
                activity.adapter.notifyDataSetChanged();
                activity.listView.setVisibility(View.VISIBLE);
            } else {
                activity.noDataView.setVisibility(View.VISIBLE);
                activity.listView.setVisibility(View.GONE);
            }
            activity.loadingView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.GONE);
        } else {
            activity.listView.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.noDataView.setVisibility(View.GONE);
        }
    }

}
