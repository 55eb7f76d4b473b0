/*
 * Stand-in for the Umeng share SDK's WeChat content (see
 * com.umeng.socialize.controller.UMSocialService).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.SimpleShareContent;
import com.umeng.socialize.media.UMEmoji;

public class WeiXinShareContent extends SimpleShareContent {
    public WeiXinShareContent() {
    }

    public WeiXinShareContent(UMEmoji emoji) {
    }
}
