/*
 * Reply handler for the share points request. When errorCode is 0 it shows the share-success toast
 * filled with the request's score. Other codes and the exception argument are ignored, so failures
 * produce no message.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.net.request.QuestRequest;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class ShareResultCallback implements ProtocolRunner.ResultCallback {

        /**
         * The request is kept so its score can be read once the reply arrives.
         */
        ShareResultCallback(EarnPointsActivity activity, QuestRequest points) {
            this.activity = activity;
            this.points = points;
        }

        @Override
        public void onResult(int errorCode, AppException result) {
            // 分享成功请求成功
            if (errorCode == 0) {
                UiUtils.showToastBottom(activity.context, activity.getString(R.string.points_share_succeed,
                        points.getScore()), Toast.LENGTH_SHORT);
            }
        }

        final EarnPointsActivity activity;
        final QuestRequest points;
    }
