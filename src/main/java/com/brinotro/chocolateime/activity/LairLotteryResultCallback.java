/*
 * Completion callback for the draw request: on success it copies the returned share count and
 * limit into the activity's lottery, then requests the lottery again with flags true and false.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.DrawRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

class LairLotteryResultCallback implements ProtocolRunner.ResultCallback {
    final LairLotteryDetailActivity activity;
    final DrawRequest lotteryResult;

    LairLotteryResultCallback(LairLotteryDetailActivity activity, DrawRequest lotteryResult) {
        this.activity = activity;
        this.lotteryResult = lotteryResult;
    }

    public void onResult(int result, AppException exception) {
        // On any other result the lottery is left unchanged and nothing is requested.
        if(result == 0) {
            this.activity.lottery.setShareCount(this.lotteryResult.getShareCount());
            this.activity.lottery.setShareLimit(this.lotteryResult.getShareLimit());
            this.activity.requestLottery(true, false);
        }

    }
}
