/*
 * Submit handler for the feedback form. It rejects an empty body with a toast. Otherwise it sends
 * a request carrying the encoded device id, the body with device info appended, two "None" fields
 * and the contact field, and hands the reply to FeedbackSubmitCallback.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.net.request.FeedbackSubmitRequest;
import com.brinotro.chocolateime.net.task.SecondaryRunner;
import com.brinotro.chocolateime.util.DeviceId;
import com.brinotro.chocolateime.util2.UiUtils;

class FeedbackSubmitClickListener implements View.OnClickListener {

        FeedbackSubmitClickListener(FeedbackActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View v) {
            String content = activity.feedbackInput.getText().toString();
            // Only a zero-length body is refused, so a single space is accepted.
            if (content.length() == 0) {
                UiUtils.showToastBottom(activity, "您输入的内容太少，请描述的再详细些。",
                        Toast.LENGTH_SHORT);
            } else {
                String deviceId = DeviceId.getInstance()
                        .getEncodedId();

                // The body is read from the field again here, and buildDeviceInfo's text is
                // appended directly after it.
                SecondaryRunner.start(FeedbackSubmitRequest.create(deviceId,
                                activity.feedbackInput.getText().toString() + activity.buildDeviceInfo(),
                                "None", "None", activity.contactInput.getText().toString()),
                        new FeedbackSubmitCallback(this)
                );

            }
        }
        final FeedbackActivity activity;
    }
