/*
 * Forwards a click on the list footer to the pull-to-refresh list, which then starts loading more
 * items.
 */
package com.brinotro.chocolateime.view;

import android.view.View;

class FooterClickListener implements View.OnClickListener {
    final PullToRefreshListView listView;

    FooterClickListener(PullToRefreshListView listView) {
        this.listView = listView;
    }

    @Override
    public void onClick(View view) {
        listView.startLoadMore();
    }
}
