/*
 * Stand-in for the Umeng share SDK's animated image (see controller.UMSocialService); a plain-text
 * share leaves it out.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMEmoji {
    public UMEmoji(Context context, String path) {
    }
}
