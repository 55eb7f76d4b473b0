/*
 * Drops the focused view's focus when a drag scroll begins on the settings screen's list.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AbsListView;

class SettingsScrollListener2 implements AbsListView.OnScrollListener {
    final InputSettingsActivity activity;

    SettingsScrollListener2(InputSettingsActivity activity) {
        this.activity = activity;
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Reacts only to the touch-scroll state; other states, or no focused view, leave focus
        // unchanged.
        if(scrollState == SCROLL_STATE_TOUCH_SCROLL) {
            View currentFocus = this.activity.getCurrentFocus();
            if(currentFocus != null) {
                currentFocus.clearFocus();
            }
        }

    }
}
