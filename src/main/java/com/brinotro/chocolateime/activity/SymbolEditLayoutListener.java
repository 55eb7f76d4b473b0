/*
 * Global-layout listener that, once the editor's root has been laid out, schedules
 * SymbolEditShowKeyboardTask on a new Timer to open the soft keyboard 200 ms later.
 */
package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

import java.util.Timer;

class SymbolEditLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SymbolEditActivity activity;

    SymbolEditLayoutListener(SymbolEditActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        new Timer().schedule(new SymbolEditShowKeyboardTask(this), 200L);
        // Unregisters activity.layoutListener. While that field holds this listener, later layout
        // passes schedule no further keyboard tasks.
        this.activity.rootLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this.activity.layoutListener);
    }
}
