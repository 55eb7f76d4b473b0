/*
 * Handles the server reply to a request that adds numbers to a lottery entry on the details
 * screen. On success the numbers from the activity's pending statusRequest are joined and appended
 * as a new line of the number text, and the scroll view is moved down shortly after. Known error
 * codes show fixed toast messages, and any other code shows the exception's own message.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.List;

/**
 * 添加抽奖回调处理代码
 */
class LotteryDetailsAppendCallback implements ProtocolRunner.ResultCallback {

    final LairMyLotteryDetailsActivity activity;

    LotteryDetailsAppendCallback(LairMyLotteryDetailsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        if (errorCode == 0) {
            // 显示号码列表
            List<String> list = activity.statusRequest.getWinNumbers();
            String numberStr = activity.joinNumbers(list);
            activity.numberText.append("\n" + numberStr);
            // The scroll is posted to run 200 ms later rather than at once.
            activity.scrollView.postDelayed(new LotteryDetailsScrollRunnable(this), 200);
        } else if (errorCode == 752) {
            UiUtils.showToastBottom(activity, activity
                    .getString(R.string.lair_lottery_alreary_join_tips), Toast.LENGTH_LONG);
        } else if (errorCode == 751) {
            UiUtils.showToastBottom(activity, activity
                    .getString(R.string.lair_lottery_exception_top_limit), Toast.LENGTH_LONG);
        } else if (errorCode == 753
                || errorCode == 740) {
            UiUtils.showToastBottom(activity, activity
                    .getString(R.string.lair_lottery_exception_end_event), Toast.LENGTH_LONG);
        } else if (errorCode == 754) {
            UiUtils.showToastBottom(activity, activity.getString(
                    R.string.lair_lottery_exception_unstart), Toast.LENGTH_LONG);
        } else {
            UiUtils.showToastBottom(activity, exception.getErrorMessage(), Toast.LENGTH_LONG);
        }
        // The pending request is cleared on every outcome, success or error.
        activity.statusRequest = null;
    }
}
