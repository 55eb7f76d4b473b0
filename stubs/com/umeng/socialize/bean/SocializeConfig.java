/*
 * Stand-in for the Umeng share SDK's settings (see controller.UMSocialService). No platform
 * sign-in runs here, so no handler waits for an activity result and the settings have no effect.
 */
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

public class SocializeConfig {
    public void cleanListeners() {
    }

    public UMSsoHandler getSsoHandler(int requestCode) {
        return null;
    }

    public void setSsoHandler(UMSsoHandler handler) {
    }

    public void closeToast() {
    }

    public void setDefaultShareLocation(boolean enabled) {
    }
}
