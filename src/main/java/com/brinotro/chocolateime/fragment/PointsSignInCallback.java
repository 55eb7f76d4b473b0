/*
 * Updates the points screen after a sign-in QuestRequest. Success shows the new total and the
 * points just earned. Code 741 is handled like a sign-in that is already done. Other codes except
 * 50000 show a failure toast and re-enable the button.
 */
package com.brinotro.chocolateime.fragment;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.net.request.QuestRequest;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

class PointsSignInCallback implements ProtocolRunner.ResultCallback
{
    final PointsFragment fragment;
    final QuestRequest request;

    PointsSignInCallback(PointsFragment fragment, QuestRequest request)
    {
        this.fragment = fragment;
        this.request = request;
    }

    @Override
    public void onResult(int code, AppException exception)
    {
        if (code == 0)
        {
            // The total comes from the shared Account, while the points just earned come from the
            // request.
            fragment.scoreText.setText("" + Account.getInstance().getTotalScore());
            fragment.showToast(this.fragment.resources.getString(R.string.points_sign_in_succeed, Integer.valueOf(this.request.getScore())), 0);
            // Saving the time, disabling the button and setting the signed-in text match the code
            // 741 branch, so both leave the screen in the same state.
            AppSettings.putLong("sign_in_recorded_time", System.currentTimeMillis());
            fragment.signText.setEnabled(false);
            fragment.signText.setText(R.string.points_has_sign_in);
        }
        else if (code == 741)
        {
            AppSettings.putLong("sign_in_recorded_time", System.currentTimeMillis());
            fragment.signText.setEnabled(false);
            fragment.signText.setText(R.string.points_has_sign_in);
        }
        else if (code != 50000)
        {
            fragment.showToast(R.string.points_sign_in_failure, 0);
            fragment.signText.setEnabled(true);
            fragment.signText.setText(R.string.points_sign_in_has_space);
        }
    }
}
