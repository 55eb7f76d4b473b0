/*
 * Stand-in for the Umeng share SDK, which no registry serves in the version the code calls. It
 * signs in to no platform: postShare hands the content's text to Android's share sheet and reports
 * the platform share as cancelled (status 40000), never as a success.
 */
package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.SimpleShareContent;

public class UMSocialService {
    private static final int STATUS_CANCELLED = 40000;
    private final SocializeConfig config = new SocializeConfig();
    private SimpleShareContent content;

    UMSocialService() {
    }

    public SocializeConfig getConfig() {
        return config;
    }

    public void setShareMedia(SimpleShareContent content) {
        this.content = content;
    }

    public void postShare(Context context, SHARE_MEDIA media,
            SocializeListeners.SnsPostListener listener) {
        listener.onStart();
        String text = content == null ? "" : content.getText();
        if (!TextUtils.isEmpty(text)) {
            Intent chooser = Intent.createChooser(new Intent(Intent.ACTION_SEND)
                    .setType("text/plain").putExtra(Intent.EXTRA_TEXT, text), null);
            if (!(context instanceof Activity)) {
                chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(chooser);
        }
        listener.onComplete(media, STATUS_CANCELLED, null);
    }
}
