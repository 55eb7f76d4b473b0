/*
 * Shows the total score after a total-points request and then loads the detail list.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.octopusime.R;

/**
 * 加载积分总数
 */
class PointsTotalCallback implements ProtocolRunner.ResultCallback {

    final LairPointsDetailActivity activity;
    final Account points;

    PointsTotalCallback(LairPointsDetailActivity activity, Account points) {
        this.activity = activity;
        this.points = points;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        if (errorCode == 0) {
            // The score is read from the Account handed in at construction and formatted into the
            // current-score string.
            activity.currentScoreView.setText(activity.getString(R.string.lair_current_total_score, points.getTotalScore()));
        }
        // The details fetch runs for every error code, so a failed total still loads the list.
        activity.fetchDetails(false, true);
    }

}
