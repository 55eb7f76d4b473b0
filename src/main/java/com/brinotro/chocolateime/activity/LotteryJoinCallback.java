/*
 * Handles the reply to a join-lottery request from the lottery detail screen. On success it
 * updates the lottery's counts from the activity's pending lotteryRequest, takes the spent score
 * from the account when the entry was paid with score, then shows the share dialog and refreshes
 * the status. Error codes map to toasts, and some also switch the screen to a joined or ended
 * state. On every outcome the picker dialog is closed if it is showing, and lotteryRequest is
 * cleared.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.List;

/**
 * 参加抽奖的回调程序
 */
class LotteryJoinCallback implements ProtocolRunner.ResultCallback {

    final LairLotteryDetailActivity activity;
    /**
     * Number of entries bought in one request; it multiplies the price taken from the account
     * score.
     */
    final int multiplier;
    final boolean useScore;
    final boolean reload;

    LotteryJoinCallback(LairLotteryDetailActivity activity, boolean useScore, int multiplier, boolean reload) {
        this.activity = activity;
        this.useScore = useScore;
        this.multiplier = multiplier;
        this.reload = reload;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        if (errorCode == 0) {
            List<String> list = activity.lotteryRequest.getWinNumbers();
            int leftTimes = activity.lotteryRequest.getCount();
            if (useScore) {
                // With score, the reply's count is read as remaining score entries, so used
                // entries are the limit minus it. For example, a limit of 5 and a count of 3 store
                // a score count of 2.
                activity.lottery.setScoreCount(activity.lottery.getScoreLimit() - leftTimes);
                Account account = Account.getInstance();
                if (account != null) {
                    // For example, a price of 10 and a multiplier of 3 take 30 from the total
                    // score. Nothing is taken when no Account instance exists.
                    account.setTotalScore(account.getTotalScore() - activity.lottery.getPrice() * multiplier);
                }
            } else {
                // Without score, the reply's count is stored directly as the remaining times.
                activity.lottery.setLeftTimes(leftTimes);
            }
            // The reload flag from the constructor is passed through unchanged to the share
            // dialog.
            activity.showShareDialog(reload, list);
            activity.updateStatus();
        } else if (errorCode == 752) {
            UiUtils.showToastBottom(activity.context, activity.getString(
                    R.string.lair_lottery_alreary_join_tips), Toast.LENGTH_LONG);
            activity.showAlreadyJoinedState();
        } else if (errorCode == 751) {
            UiUtils.showToastBottom(activity.context, activity.getString(
                    R.string.lair_lottery_exception_top_limit), Toast.LENGTH_LONG);
        } else if (errorCode == 753 || errorCode == 740) {
            UiUtils.showToastBottom(activity.context, activity.getString(
                    R.string.lair_lottery_exception_end_event), Toast.LENGTH_LONG);
            activity.showEndedState();
        } else if (errorCode == 754) {
            UiUtils.showToastBottom(activity.context, activity.getString(
                    R.string.lair_lottery_exception_unstart), Toast.LENGTH_LONG);
        } else {
            // Any code not listed above shows the message carried by the exception.
            UiUtils.showToastBottom(activity.context, exception.getErrorMessage(), Toast.LENGTH_LONG);
        }
        // 关闭对话框
        if (activity.pickerDialog != null && activity.pickerDialog.isShowing()) {
            activity.pickerDialog.dismiss();
        }
        activity.lotteryRequest = null;
    }

}
