/*
 * Handles the reply to a draw-info request for the lottery details screen. It copies the share
 * count and share limit into the activity's lottery and then refreshes the share button.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.DrawRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * 抽奖详情的中奖信息
 */
class LotteryDetailsInfoCallback implements ProtocolRunner.ResultCallback {

    final LairMyLotteryDetailsActivity activity;
    final DrawRequest data;

    LotteryDetailsInfoCallback(LairMyLotteryDetailsActivity activity, DrawRequest data) {
        this.activity = activity;
        this.data = data;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        if (errorCode == 0) {
            int count = data.getCount();
            activity.lottery.setShareCount(data.getShareCount());
            activity.lottery.setShareLimit(data.getShareLimit());
            // A further info request is made only when the reply's count is above zero and the
            // event still has time left. For example, a count of 2 with 0 ms left makes no
            // request.
            if (count > 0 && activity.getMillisUntilEnd() > 0) {
                activity.requestLotteryInfo();
            }
        } else if (errorCode == 740) {
            UiUtils.showToastBottom(activity, activity.getString(
                    R.string.lair_lottery_exception_no_join), Toast.LENGTH_LONG);
            activity.showResult();
        }
        // The share button is refreshed for every error code, success included.
        activity.updateShareButton();
    }
}
