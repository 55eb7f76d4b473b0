/* Stand-in for the Umeng share SDK's share content (see controller.UMSocialService). */
package com.umeng.socialize.media;

import android.text.TextUtils;

public class SimpleShareContent {
    private String title;
    private String shareContent;
    private String targetUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShareContent(String shareContent) {
        this.shareContent = shareContent;
    }

    public void setTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
    }

    /** A plain-text share leaves the image out. */
    public void setShareImage(UMImage image) {
    }

    /** The title, text and link that are set, one a line, for a plain-text share. */
    public String getText() {
        StringBuilder sb = new StringBuilder();
        for (String part : new String[] { title, shareContent, targetUrl }) {
            if (!TextUtils.isEmpty(part)) {
                sb.append(sb.length() > 0 ? "\n" : "").append(part);
            }
        }
        return sb.toString();
    }
}
