/*
 * Maps the pull-to-refresh list's gestures onto fetchDetails. A refresh passes true as the first
 * argument and load-more passes false; both pass false as the second argument.
 */
package com.brinotro.chocolateime.activity;

import com.brinotro.chocolateime.view.PullToRefreshListView;

/**
 * 刷新响应
 */
class PointsPullRefreshListener implements PullToRefreshListView.OnRefreshListener {

    final LairPointsDetailActivity activity;

    PointsPullRefreshListener(LairPointsDetailActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh() {
        activity.fetchDetails(true, false);
    }

    @Override
    public void onLoadMore() {
        activity.fetchDetails(false, false);
    }

}
