/*
 * Stand-in for the Umeng push SDK, which no registry serves in the version the code calls. There
 * is no push server: registration fails politely, so no device token and no message ever arrives;
 * enabling and disabling succeed. Callbacks come on the main thread.
 */
package com.umeng.message;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class PushAgent {
    private static PushAgent instance;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent();
        }
        return instance;
    }

    public void setDebugMode(boolean debugMode) {
    }

    /** No message arrives, so the handler is never called. */
    public void setNotificationClickHandler(UmengNotificationClickHandler clickHandler) {
    }

    public void register(final IUmengRegisterCallback callback) {
        handler.post(() -> callback.onFailure("unavailable", "no push service"));
    }

    public void onAppStart() {
    }

    public void enable(final IUmengCallback callback) {
        handler.post(callback::onSuccess);
    }

    public void disable(final IUmengCallback callback) {
        handler.post(callback::onSuccess);
    }

    /** Empty: the device never registers. */
    public String getRegistrationId() {
        return "";
    }
}
