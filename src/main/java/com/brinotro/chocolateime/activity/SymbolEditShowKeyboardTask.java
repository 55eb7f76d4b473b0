/*
 * Timer task that asks the input method service to show the soft keyboard for the editor's edit
 * text. It runs on the Timer's background thread, not on the UI thread.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class SymbolEditShowKeyboardTask extends TimerTask {
    final SymbolEditLayoutListener listener;

    SymbolEditShowKeyboardTask(SymbolEditLayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ((InputMethodManager) this.listener.activity.getSystemService(Context.INPUT_METHOD_SERVICE)).showSoftInput(this.listener.activity.editText, 0);
    }
}
