/*
 * Mirrors touch down (action 0) and touch up (action 1) on the activity's right action bar view as
 * its pressed state.
 */
package com.brinotro.chocolateime.activity;

import android.view.MotionEvent;
import android.view.View;

class BaseActivityTouchListener implements View.OnTouchListener {
    final BaseActivity activity;

    BaseActivityTouchListener(BaseActivity activity) {
        this.activity = activity;
    }

    public boolean onTouch(View view, MotionEvent event) {
        switch(event.getAction()) {
            case 0:
                this.activity.actionbarRight.setPressed(true);
                break;
            case 1:
                this.activity.actionbarRight.setPressed(false);
        }

        // Returning false leaves the event unconsumed, so the view's own click handling still
        // runs.
        return false;
    }
}
