/*
 * Touch handler that unlocks engineering mode with a long press. Press-down records the start time
 * and, unless engineering mode is already on, schedules handler message 1 after 200 ms. Release or
 * cancel removes that message and, if the press lasted at least 8 seconds, turns the mode on and
 * reveals its item.
 */
package com.brinotro.chocolateime.activity;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class SettingTouchListener implements View.OnTouchListener {
    final SettingActivity activity;

    SettingTouchListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            activity.touchHandled = false;
            activity.firstTapTime = System.currentTimeMillis();
            activity.tapCount = 0;
            if (!AppSettings.isEngineeringModeStatus()) {
                activity.handler.removeMessages(1);
                activity.handler.sendEmptyMessageDelayed(1, 200);
            }
            break;
        case MotionEvent.ACTION_CANCEL:
            // A cancel also hides any toast that UiUtils is showing, then falls through to the
            // release steps.
            if (UiUtils.toast != null) {
                UiUtils.toast.cancel();
            }
            // fall through
        case MotionEvent.ACTION_UP:
            activity.handler.removeMessages(1);
            // The timing check runs when engineering mode is off, or when it is on and
            // touchHandled has been set since the press began.
            if (!AppSettings.isEngineeringModeStatus() || activity.touchHandled) {
                // A press at 1000 ms released at 9500 ms gives 8500, which is enough to unlock; a
                // press held for 7999 ms is not.
                long intervalTime = System.currentTimeMillis() - activity.firstTapTime;
                // Holding for 8 seconds unlocks the engineering mode
                if (intervalTime >= 8000) {
                    // If the engineering line is already visible, the press only reattaches the
                    // help-about click listener; in both cases the event is consumed.
                    if (activity.engineeringModeLine.getVisibility() != View.VISIBLE) {
                        AppSettings.setEngineeringModeStatus(true);
                        activity.engineeringModeLine.setVisibility(View.VISIBLE);
                        activity.engineeringModeItem.setVisibility(View.VISIBLE);
                        activity.engineeringModeItem.setSummary(activity.getString(R.string.engineering_mode_summary)
                                + UiUtils.getUmengChannel());
                        UiUtils.showToastBottom(activity.context, activity.context.getResources().getString(
                                R.string.successed_open_engineering_mode), Toast.LENGTH_SHORT);
                    }
                    activity.helpAboutItem.setOnClickListener(activity);
                    return true;
                }
            }
            break;
        }
        return false;
    }
}
