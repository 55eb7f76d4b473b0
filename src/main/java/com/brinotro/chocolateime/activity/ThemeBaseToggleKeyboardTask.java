/*
 * Runnable that toggles the soft keyboard: it shows the keyboard if hidden and hides it if shown.
 * HIDE_NOT_ALWAYS keeps a keyboard that was force-shown open.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

class ThemeBaseToggleKeyboardTask implements Runnable {
    final ThemeBaseActivity activity;

    ThemeBaseToggleKeyboardTask(ThemeBaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.activity.getSystemService(Context.INPUT_METHOD_SERVICE))
                .toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }
}
