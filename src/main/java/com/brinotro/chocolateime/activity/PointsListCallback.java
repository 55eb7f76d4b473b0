/*
 * Handles a page of points events for the points detail list. On success it merges the events into
 * the activity's details and redraws the list; on failure it shows the empty view. In both cases
 * it then ends the list's refresh or load-more state and sets whether more can be loaded.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.h.exception.AppException;
import com.brinotro.chocolateime.net.request.EventLogRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.octopusime.R;

/**
 * 得到积分列表
 */
class PointsListCallback implements ProtocolRunner.ResultCallback {
    final LairPointsDetailActivity activity;
    final EventLogRequest data;
    final boolean loadMore;

    PointsListCallback(LairPointsDetailActivity activity, EventLogRequest data, boolean loadMore) {
        this.activity = activity;
        this.data = data;
        this.loadMore = loadMore;
    }

    @Override
    public void onResult(int errorCode, AppException exception) {
        // Code 50000 returns without touching the views or the list.
        if (errorCode == 50000) {
            return;
        }
        if (errorCode == 0) {
            // While the activity's loading flag is set, the old details are cleared first, so this
            // page replaces the list instead of adding to it.
            if (activity.loading) {
                activity.details.clear();
            }
            activity.details.addAll(data.getEvents());
            activity.loadingView.setVisibility(View.GONE);
            activity.refreshView();
        } else {
            // On failure the list and loading view are hidden, and the empty view shows the
            // load-failed text.
            activity.detailListView.setVisibility(View.GONE);
            activity.loadingView.setVisibility(View.GONE);
            activity.emptyView.setVisibility(View.VISIBLE);
            activity.emptyView.setText(R.string.theme_selection_load_failed_text);
        }
        // loadMore true ends the pull-refresh state and false ends the load-more state, after
        // success and failure alike.
        if (loadMore) {
            activity.detailListView.stopRefresh();
        } else {
            activity.detailListView.stopLoadMore();
        }
        // Pull-to-load stays enabled only while the request reports more data, and this is also
        // set after a failure.
        if (data.getHasMore()) {
            activity.detailListView.setPullLoadEnable(true);
        } else {
            activity.detailListView.setPullLoadEnable(false);
        }
    }
}
