/*
 * Result callback for PushManager.setPushEnabled, built with the requested state and whether to
 * show a toast. Success sets registered to the requested state, logs, and can show a toast through
 * PushManager's static context. Failure leaves registered unchanged.
 */
package com.brinotro.chocolateime.update;

import android.text.TextUtils;
import android.widget.Toast;

import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util2.UiUtils;
import com.umeng.message.IUmengCallback;

class PushToggleCallback implements IUmengCallback {
    final PushManager manager;
    final boolean enabled;
    final boolean showToast;

    PushToggleCallback(PushManager manager, boolean enabled, boolean showToast) {
        this.manager = manager;
        this.enabled = enabled;
        this.showToast = showToast;
    }

    @Override
    public void onSuccess() {
        manager.registered = enabled;
        String message = enabled ? "Enable success." : "Disable success.";
        FileLogger.logVerbose("UMENG-PUSH", message);
        if (showToast) {
            UiUtils.showToastBottom(PushManager.context, message, Toast.LENGTH_SHORT);
        }
    }

    @Override
    public void onFailure(String s, String s1) {
        // Error strings are appended only when non-empty; enabling with s "x" and s1 "y" gives
        // "Enable failure.s=x s1=y".
        String message = enabled ? "Enable failure." : "Disable failure.";
        if (!TextUtils.isEmpty(s)) {
            message += "s=" + s;
        }
        if (!TextUtils.isEmpty(s1)) {
            message += " s1=" + s1;
        }
        FileLogger.logVerbose("UMENG-PUSH", message);
        if (showToast) {
            UiUtils.showToastBottom(PushManager.context, message, Toast.LENGTH_SHORT);
        }
    }
}
