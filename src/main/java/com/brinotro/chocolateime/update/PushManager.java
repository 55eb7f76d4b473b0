/*
 * Wraps the Umeng PushAgent for registration, turning push on or off, device token lookup and
 * app-start reporting. The constructor stores the context and agent in static fields and installs
 * a click handler, which sends update notifications to handleUpdateMessage and from there to
 * AppUpdater. Registration and toggling finish later in PushRegisterCallback and
 * PushToggleCallback, which write the registered flag, so isRegistered stays false until one of
 * them succeeds. Calls that use the agent skip it while it is null.
 */
package com.brinotro.chocolateime.update;

import android.content.Context;

import com.umeng.message.PushAgent;

import java.util.Map;

public class PushManager {

    public static final String UPDATE_SOFTWARE_TYPE = "update_software";

    /**
     * Keys read from a push message's extra map; PushNotificationClickHandler fills CHANGE_LOG_KEY
     * from the message body.
     */
    public static final String TYPE_KEY = "type";
    public static final String VERSION_NAME_KEY = "version_name";
    public static final String VERSION_CODE_KEY = "version_code";
    public static final String CHANGE_LOG_KEY = "change_log";
    public static final String APP_URL_KEY = "app_url";
    public static final String APP_SIZE_KEY = "app_size";

    private static PushManager instance;
    /**
     * Static, so handleUpdateMessage and the toast callbacks use the context of the latest
     * constructor call.
     */
    static Context context;
    private static PushAgent pushAgent;
    boolean registered;

    /**
     * Lazily creates one shared instance; later calls ignore their context.
     */
    public static PushManager getInstance(Context context) {
        if (instance == null) {
            instance = new PushManager(context);
        }
        return instance;
    }

    public PushManager(Context cxt) {
        PushManager.context = cxt;
        if (isPushSupported()) {
            pushAgent = PushAgent.getInstance(context);
            pushAgent.setDebugMode(false);
            PushNotificationClickHandler notificationClickHandler = new PushNotificationClickHandler(
                    this);
            pushAgent.setNotificationClickHandler(notificationClickHandler);
        }
    }

    public boolean isPushSupported() {
        return true;
    }

    public void registerPush() {
        if (pushAgent != null) {
            pushAgent.register(new PushRegisterCallback(this));
        }
    }

    public void notifyAppStart() {
        if (pushAgent != null) {
            pushAgent.onAppStart();
        }
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setPushEnabled(boolean enabled, boolean showToast) {
        if (pushAgent != null) {
            PushToggleCallback callback = new PushToggleCallback(this,
                    enabled, showToast);
            if (enabled) {
                pushAgent.enable(callback);
            } else {
                pushAgent.disable(callback);
            }
        }
    }

    /**
     * Any exception from the agent is swallowed and leaves the empty default.
     */
    public String getDeviceToken() {
        String token = "";
        if (pushAgent != null) {
            try {
                token = pushAgent.getRegistrationId();
            } catch (Exception e) {
            }
        }
        return token;
    }

    void handleUpdateMessage(Map<String, String> message) {
        AppUpdater.getInstance(context).showUpdateFromInfoMap(message);
    }

}
