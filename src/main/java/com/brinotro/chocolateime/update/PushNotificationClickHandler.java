/*
 * Umeng click handler for custom notification actions: when the message's type extra equals
 * update_software, it copies the message body into the same extras map under change_log and passes
 * that map to PushManager.handleUpdateMessage; missing or other types are ignored.
 */
package com.brinotro.chocolateime.update;

import android.content.Context;

import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

class PushNotificationClickHandler extends UmengNotificationClickHandler {

    final PushManager pushManager;

    PushNotificationClickHandler(PushManager pushManager) {
        this.pushManager = pushManager;
    }

    @Override
    public void dealWithCustomAction(Context cxt, UMessage msg) {
        // app内点击通知
        String type = msg.extra.get(PushManager.TYPE_KEY);
        if (type != null) {
            if (type.equals(PushManager.UPDATE_SOFTWARE_TYPE)) {
                msg.extra.put(PushManager.CHANGE_LOG_KEY, msg.custom);
                pushManager.handleUpdateMessage(msg.extra);
            }
        }
    }

}
