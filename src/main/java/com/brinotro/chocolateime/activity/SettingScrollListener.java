/*
 * Scroll listener for the settings list that drops focus when the user starts a touch scroll, so
 * whatever view has focus loses it. Fling and idle states and position changes are ignored.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AbsListView;

class SettingScrollListener implements AbsListView.OnScrollListener {
    final SettingActivity activity;

    SettingScrollListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
            View currentFocus = activity.getCurrentFocus();
            if (currentFocus != null) {
                currentFocus.clearFocus();
            }
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
