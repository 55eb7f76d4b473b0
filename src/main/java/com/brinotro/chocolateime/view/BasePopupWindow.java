/*
 * Base popup window tied to a BaseActivity, which it keeps so it can show itself centered over
 * that activity's window.
 */
package com.brinotro.chocolateime.view;

import android.view.Gravity;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.activity.BaseActivity;

public abstract class BasePopupWindow extends PopupWindow {
    public BaseActivity activity;

    protected BasePopupWindow(BaseActivity activity) {
        super(activity);
        this.activity = activity;
    }

    public void showCentered() {
        // The show call is skipped while the window is already visible, so repeated calls leave
        // the popup in place.
        if (!isShowing()) {
            super.showAtLocation(activity.getWindow().getDecorView(),
                    Gravity.CENTER, 0, 0);
        }
    }
}
