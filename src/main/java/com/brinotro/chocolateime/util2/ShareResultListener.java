/*
 * Turns Umeng post results into ShareListener states for the owning ShareHelper's current
 * callback. The start of a post is reported with an empty platform name.
 */
package com.brinotro.chocolateime.util2;

import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

class ShareResultListener implements SocializeListeners.SnsPostListener {
    final ShareHelper owner;

    ShareResultListener(ShareHelper owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onStart() {
        if (owner.callback != null) {
            owner.callback.onStateChanged(ShareHelper.ShareListener.STATE_START, "");
        }
    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int stCode,
            SocializeEntity entity) {
        int st;
        // Status 200 maps to success and 40000 to cancelled. Any other code is a failure: it shows
        // a short toast and reports the platform and code to Umeng analytics, ignoring any error
        // from the report.
        if (stCode == 200) {
            st = ShareHelper.ShareListener.STATE_SUCCESS;
        } else if (stCode == 40000) {
            st = ShareHelper.ShareListener.STATE_CANCELLED;
        } else {
            st = ShareHelper.ShareListener.STATE_FAILED;
            String msg = "分享失败";
            Toast.makeText(owner.activity, msg, Toast.LENGTH_SHORT).show();
            try {
                String reportMsg = msg + "\nplatform = " + platform.toString()
                        + ", stCode = " + stCode;
                MobclickAgent.reportError(owner.activity, reportMsg);
            } catch (Exception ignored) {
            }
        }

        // Cleared so that a later post without a new listener reports to nobody.
        if (owner.callback != null) {
            owner.callback.onStateChanged(st, platform.toString());
            owner.callback = null;
        }
    }
}
