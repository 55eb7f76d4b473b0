/*
 * Stand-in for the Umeng share SDK's WeChat Moments content (see
 * com.umeng.socialize.controller.UMSocialService).
 */
package com.umeng.socialize.weixin.media;

import com.umeng.socialize.media.SimpleShareContent;

public class CircleShareContent extends SimpleShareContent {
}
