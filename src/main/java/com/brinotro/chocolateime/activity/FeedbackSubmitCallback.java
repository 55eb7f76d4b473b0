package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.net.result.SubmitResponse;
import com.brinotro.chocolateime.net.task.protocol.SubmitRunner;
import com.brinotro.chocolateime.util2.SystemUtils;

/**
 * Handles the reply to a feedback submission.
 */
class FeedbackSubmitCallback implements SubmitRunner.SecondaryCallback {

        FeedbackSubmitCallback(FeedbackSubmitClickListener parent) {
            this.parent = parent;
        }

        @Override
        public void onResult(int errorCode, SubmitResponse result) {
            // Only code 0 counts as success; any other code is shown as a network error.
            if (errorCode == 0) {
                // On success the screen closes, and the toast still appears afterwards.
                parent.activity.finish();
                SystemUtils.showToastBottom(parent.activity, "提交成功，谢谢您的反馈！",
                        Toast.LENGTH_SHORT);
            } else {
                SystemUtils.showToastBottom(parent.activity, "网络错误，请稍后再试。",
                        Toast.LENGTH_SHORT);
            }
        }
        final FeedbackSubmitClickListener parent;
    }
