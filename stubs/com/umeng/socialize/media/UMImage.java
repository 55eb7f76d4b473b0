/*
 * Stand-in for the Umeng share SDK's image (see controller.UMSocialService); a plain-text share
 * leaves it out.
 */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public UMImage(Context context, String url) {
    }

    public UMImage(Context context, int resId) {
    }
}
