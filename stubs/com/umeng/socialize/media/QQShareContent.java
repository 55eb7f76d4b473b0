/* Stand-in for the Umeng share SDK's share content (see controller.UMSocialService). */
package com.umeng.socialize.media;

public class QQShareContent extends SimpleShareContent {
}
