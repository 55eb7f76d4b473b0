/*
 * Completion callback for the feedback request started by FeedbackSubmitClickListener. Error code
 * 0 finishes the feedback activity and shows a thank-you toast. Any other code keeps the screen
 * open and shows a network-error toast.
 */
package com.brinotro.chocolateime.activity;

import android.widget.Toast;

import com.brinotro.chocolateime.h.exception.SystemException;
import com.brinotro.chocolateime.net.task.SecondaryRunner;
import com.brinotro.chocolateime.util2.UiUtils;

class FeedbackSubmitCallback implements SecondaryRunner.SecondaryCallback {

        FeedbackSubmitCallback(FeedbackSubmitClickListener parent) {
            this.parent = parent;
        }

        @Override
        public void onResult(int errorCode, SystemException result) {
            // The SystemException argument is not inspected; only the code decides the branch.
            if (errorCode == 0) {
                parent.activity.finish();
                UiUtils.showToastBottom(parent.activity, "提交成功，谢谢您的反馈！",
                        Toast.LENGTH_SHORT);
            } else {
                UiUtils.showToastBottom(parent.activity, "网络错误，请稍后再试。",
                        Toast.LENGTH_SHORT);
            }
        }
        final FeedbackSubmitClickListener parent;
    }
