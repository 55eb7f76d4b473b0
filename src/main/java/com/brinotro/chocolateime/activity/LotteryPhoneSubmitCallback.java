/*
 * Handles the reply to submitting a phone number for a lottery entry. On success it marks the
 * entry received, stores the number on the lottery and shows the received state and a success
 * notice.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class LotteryPhoneSubmitCallback implements ProtocolRunner.ResultCallback {

    final LairMyLotteryDetailsActivity activity;
    final String phoneNumber;

    LotteryPhoneSubmitCallback(LairMyLotteryDetailsActivity activity, String phoneNumber) {
        this.activity = activity;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        if (errorCode == 0) {
            activity.hasReceived = true;
            activity.lottery.setPhone(phoneNumber);
            activity.showReceiveState();
            activity.showCommitSuccess();
        } else if (errorCode != 50000) {
            UiUtils.showToastBottom(activity, activity
                    .getString(R.string.lair_lottery_phone_submit_failed), Toast.LENGTH_LONG);
        }
        // submitRequest is cleared on every outcome.
        activity.submitRequest = null;
    }

}
