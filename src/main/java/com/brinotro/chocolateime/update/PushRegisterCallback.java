/*
 * Receives the outcome of PushManager.registerPush. Success sets the manager's registered flag and
 * logs, adding the device token when it is non-empty. Failure clears the flag and logs a fixed
 * message without the two error strings.
 */
package com.brinotro.chocolateime.update;

import android.text.TextUtils;

import com.brinotro.chocolateime.util.FileLogger;
import com.umeng.message.IUmengRegisterCallback;

class PushRegisterCallback implements IUmengRegisterCallback {

    final PushManager manager;

    PushRegisterCallback(PushManager manager) {
        this.manager = manager;
    }

    @Override
    public void onSuccess(String deviceToken) {
        manager.registered = true;
        String message = TextUtils.isEmpty(deviceToken) ? "Succeed to register."
                : "Succeed to register. deviceToken=" + deviceToken;
        FileLogger.logVerbose("UMENG-PUSH", message);
    }

    @Override
    public void onFailure(String s, String s1) {
        manager.registered = false;
        String message = "Fail to register.";
        FileLogger.logVerbose("UMENG-PUSH", message);
    }

}
