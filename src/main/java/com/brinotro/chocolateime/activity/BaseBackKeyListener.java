/*
 * Handles key presses on a progress dialog owned by a BaseActivity. When the activity is
 * cancelable, Back hides the progress, notifies the activity through onProgressHidden and
 * interrupts the activity's progress thread.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Process Back key event
 */
class BaseBackKeyListener implements DialogInterface.OnKeyListener {

    final BaseActivity activity;

    BaseBackKeyListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && activity.cancelable) {
            activity.dismissProgress();
            activity.onProgressHidden();
            // The thread is interrupted only while it has not terminated, and a null
            // progressCallback is skipped.
            if (activity.progressCallback != null && activity.progressCallback.getState() != Thread.State.TERMINATED) {
                activity.progressCallback.interrupt();
            }
            // Returning true consumes Back. Any other key, or Back while the activity is not
            // cancelable, returns false and goes to the dialog's default handling.
            handled = true;
        }
        return handled;
    }
}
