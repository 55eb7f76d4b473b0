/*
 * Edit text for the theme screen that catches the back key before the input method sees it and
 * closes the theme demo instead.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

class ThemeBaseEditText extends EditText {
    final ThemeBaseActivity activity;

    ThemeBaseEditText(ThemeBaseActivity activity, Context context) {
        super(context);
        this.activity = activity;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Back key
        if (keyCode == 4) {
            this.activity.dismissDemo();
            // Returning true consumes the event, so neither the IME nor the default back handling
            // acts on it.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
