/*
 * Clears focus from whatever view holds it when the user starts dragging the custom-word list.
 * This way an input field does not keep focus while the list scrolls.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.widget.AbsListView;

class CustomWordScrollListener implements AbsListView.OnScrollListener {

        final CustomWordActivity activity;

        CustomWordScrollListener(CustomWordActivity activity) {
            this.activity = activity;
        }

        /**
         * Per-frame scroll positions are ignored; only changes of scroll state are handled.
         */
        public void onScroll(AbsListView view, int firstVisibleItem,
                             int visibleItemCount, int totalItemCount) {
        }

        public void onScrollStateChanged(AbsListView view, int scrollState) {
            if (AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL == scrollState) {
                View currentFocus = activity.getCurrentFocus();
                if (currentFocus != null) {
                    currentFocus.clearFocus();
                }
            }
        }
    }
