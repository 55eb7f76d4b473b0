/*
 * Handles the reply to the invitation-link request. On success it shares the returned url with the
 * invitation title and body, or shows a failure toast when the url is empty. Any non-null error
 * result then also shows its message.
 */
package com.brinotro.chocolateime.activity;

import android.text.TextUtils;
import android.widget.Toast;

import com.brinotro.chocolateime.net.request.ShareUrlRequest;
import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class InvitationResultCallback implements ProtocolRunner.ResultCallback {

        InvitationResultCallback(EarnPointsActivity activity, ShareUrlRequest invitation) {
            this.activity = activity;
            // The request object is kept because its url is read only once the reply arrives.
            this.invitation = invitation;
        }

        @Override
        public void onResult(int errorCode, AppException result) {
            if (errorCode == 0) {
                String title = activity.getString(R.string.points_invitation_title);
                String content = activity.getString(R.string.points_invitation_content);
                String url = invitation.getUrl();
                if (!TextUtils.isEmpty(url)) {
                    activity.shareContentWithType(title, content, R.drawable.common_share_image, url);
                } else {
                    UiUtils.showToastBottom(activity.context, activity.getString(
                            R.string.points_invitation_failure), Toast.LENGTH_SHORT);
                }
            }
            // This runs regardless of errorCode, so a code-0 reply with a non-null result leads to
            // both outcomes.
            if (null != result) {
                UiUtils.showToastBottom(activity.context, result.getErrorMessage(), Toast.LENGTH_SHORT);
            }
        }

        final EarnPointsActivity activity;
        final ShareUrlRequest invitation;
    }
