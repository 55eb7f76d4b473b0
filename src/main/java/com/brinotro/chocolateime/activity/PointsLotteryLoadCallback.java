/*
 * Handles the reply to loading the points and lottery tab content by showing either the built
 * content or the empty view, and hiding the loading view.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;

/**
 * 加载列表完成
 */
class PointsLotteryLoadCallback implements ProtocolRunner.ResultCallback {

    final PointsLotteryTabActivity activity;

    PointsLotteryLoadCallback(PointsLotteryTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        // The content is built only when the request succeeded and an Account instance exists.
        // Success with no account falls to the error branch.
        if (errorCode == 0 && Account.getInstance() != null) {
            activity.setupViews();
            activity.contentView.setVisibility(View.VISIBLE);
            activity.emptyView.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.GONE);
        } else if (errorCode != 50000) {
            activity.contentView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.loadingView.setVisibility(View.GONE);
        }
    }
}
