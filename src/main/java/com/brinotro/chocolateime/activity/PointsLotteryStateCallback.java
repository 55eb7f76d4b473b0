/*
 * Handles the account state reply for the points and lottery tab screen. It either continues the
 * account check or shows the empty view.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;

/**
 * 积分加载完成
 */
class PointsLotteryStateCallback implements BaseActivity.ResultCallback {

    final PointsLotteryTabActivity activity;

    PointsLotteryStateCallback(PointsLotteryTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errorCode, AppException exception, Account account) {
        // Code 50000 returns and leaves the views as they are.
        if (errorCode == 50000) {
            return;
        }
        // Only success with a non-null account calls checkAccount again. Success with a null
        // account, or any other error, shows the empty view.
        if (errorCode == 0 && account != null) {
            activity.checkAccount();
        } else {
            activity.contentView.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
        }
    }
}
