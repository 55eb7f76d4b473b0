package com.brinotro.chocolateime.activity;

import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

/**
 * Message 1 ticks once a second while the help row is held, counting down the seconds left until
 * the engineering mode unlocks. SettingTouchListener sends the first tick and removes it on release.
 */
class SettingHandler extends Handler {
    final SettingActivity activity;

    SettingHandler(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 1:
                activity.touchHandled = true;
                int seconds = 8 - activity.tapCount++;
                if (seconds > 0) {
                    UiUtils.showToastBottom(activity.context,
                            activity.getString(R.string.need_second_to_open_engineering_mode, seconds), Toast.LENGTH_SHORT);
                    sendEmptyMessageDelayed(1, 1000);
                }
                return;
            default:
                return;
        }
    }
}
