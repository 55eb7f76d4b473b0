/*
 * TimerTask that asks the input method manager to show the soft keyboard for the search field.
 * SearchLayoutListener runs it from a Timer, so the call happens on the timer's thread.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import java.util.TimerTask;

class ShowKeyboardTask extends TimerTask {
    final SearchLayoutListener layoutListener;

    ShowKeyboardTask(SearchLayoutListener layoutListener) {
        this.layoutListener = layoutListener;
    }

    @Override
    public void run() {
        InputMethodManager m = (InputMethodManager) layoutListener.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        m.showSoftInput(layoutListener.activity.searchEditText, 0);
    }
}
