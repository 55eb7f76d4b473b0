/*
 * Applies the sign-in reply to the earn-points screen. On code 0 it toasts the score, records the
 * current time as the sign-in time and retitles list row 1 as signed in. Code 741 does the same
 * without the toast, and code 50000 changes nothing. Every other code shows a failure toast. The
 * adapter is refreshed only for codes 0 and 741.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.net.request.QuestRequest;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class SignInResultCallback implements ProtocolRunner.ResultCallback {

        SignInResultCallback(EarnPointsActivity activity, QuestRequest points) {
            this.activity = activity;
            this.points = points;
        }

        @Override
        public void onResult(int errorCode, AppException result) {
            String status;
            switch (errorCode) {
                case 0:
                    UiUtils.showToastBottom(activity.context, activity.getString(R.string.points_sign_in_succeed,
                            points.getScore()), Toast.LENGTH_SHORT);
                    AppSettings.putLong("sign_in_recorded_time",
                            System.currentTimeMillis());
                    status = activity.getString(R.string.points_has_sign_in);
                    break;
                case 741:
                    AppSettings.putLong("sign_in_recorded_time",
                            System.currentTimeMillis());
                    status = activity.getString(R.string.points_has_sign_in);
                    break;
                case 50000:
                    // Returns before any toast, settings write or list update.
                    return;
                default:
                    UiUtils.showToastBottom(activity.context, activity.getString(R.string.points_sign_in_failure),
                            Toast.LENGTH_SHORT);
                    return;
            }
            // Row 1 is updated by index, not by type, so the adapter's order decides which item
            // receives the signed-in title.
            EarnPointsActivity.PointItem item = activity.adapter.getItemAt(1);
            // 已经签到
            if (item != null) {
                item.title = status;
            }
            activity.adapter.notifyDataSetChanged();
        }

        final EarnPointsActivity activity;
        final QuestRequest points;
    }
