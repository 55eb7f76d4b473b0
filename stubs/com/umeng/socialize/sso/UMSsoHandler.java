/*
 * Stand-in for the Umeng share SDK's platform sign-in handlers (see
 * com.umeng.socialize.controller.UMSocialService): no sign-in service is rebuilt, so adding a
 * handler and handing it an activity result do nothing.
 */
package com.umeng.socialize.sso;

import android.content.Intent;

public class UMSsoHandler {
    public void addToSocialSDK() {
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
