/* Stand-in for the Umeng share SDK's platforms (see controller.UMSocialService). */
package com.umeng.socialize.bean;

public enum SHARE_MEDIA {
    SINA, QZONE, QQ, WEIXIN, WEIXIN_CIRCLE
}
