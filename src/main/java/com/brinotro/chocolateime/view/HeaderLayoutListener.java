/*
 * Once layout has run, stores the header content's measured height as the list's pull trigger
 * height. It then unregisters itself, so the height is taken from the first layout pass only.
 */
package com.brinotro.chocolateime.view;

import android.view.ViewTreeObserver;

class HeaderLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final PullToRefreshListView listView;

    HeaderLayoutListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onGlobalLayout() {
        listView.headerTriggerHeight = listView.headerContent.getHeight();
        listView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
    }
}
