/*
 * Shows the account's total score and a paged list of score events. Each resume starts a user-info
 * request through ProtocolRunner, registers the running task with addPendingTask, and shows the
 * loading view. The details list is shared with DetailAdapter. Whatever fills it must then call
 * refreshView, which updates the score text and switches between the list and the empty view.
 * fetchDetails pages through events, using the datetime of the first or last loaded entry as the
 * cursor. The callbacks created here each receive the activity.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.ScoreEvent;
import com.brinotro.chocolateime.net.request.EventLogRequest;
import com.brinotro.chocolateime.net.request.UserInfoRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.DateFormatter;
import com.brinotro.chocolateime.view.PullToRefreshListView;
import com.brinotro.octopusime.R;

import java.util.ArrayList;

public class LairPointsDetailActivity extends BaseActivity{

    boolean loading = false;
    /**
     * DetailAdapter reads this list directly on every getCount and getView. Changes reach the
     * screen only after notifyDataSetChanged, which refreshView calls only when the list is
     * non-empty.
     */
    ArrayList<ScoreEvent>details = new ArrayList<ScoreEvent>();


    PullToRefreshListView detailListView;
    private View pointsContainer;
    TextView emptyView;
    View loadingView;
    TextView currentScoreView;
    private DetailAdapter detailAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.lair_points_detail_layout);
        setupActionBar();
        initViews();
        // Must run after initViews, because detailListView is assigned there and would still be
        // null before it.
        this.setupRefresh();
    }

    private void setupRefresh() {
        // The listener gets the activity itself. Pull refresh and pull-to-load are both disabled
        // in initViews, but the listener is attached regardless.
        detailListView.setOnRefreshListener(new PointsPullRefreshListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, not only on create, so the total is requested again whenever the
        // user returns to this screen.
        fetchPoints();
        loadingView.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
    }

    private void initViews(){
        pointsContainer=findViewById(R.id.point_current_score_container);
        currentScoreView = (TextView) findViewById(R.id.current_score);

        Account uac = Account.getInstance();
        // getInstance may return null here. The score text then keeps whatever the layout set.
        if (uac != null) {
            currentScoreView.setText(getString(R.string.lair_current_total_score, uac.getTotalScore()));
        }
        detailListView =(PullToRefreshListView) findViewById(R.id.detail_listview);
        // Both pull gestures start switched off; something else must enable them for the refresh
        // listener to be reached.
        detailListView.setPullRefreshEnable(false);
        detailListView.setPullLoadEnable(false);

        detailAdapter = new DetailAdapter();
        detailListView.setAdapter(detailAdapter);

        emptyView = (TextView)findViewById(R.id.points_empty_view);
        loadingView=findViewById(R.id.points_loading_view);
        emptyView.setOnClickListener(new PointsDetailClickListener(this));
    }

    final void refreshView() {
        // The score text is updated only when there are details. An empty list keeps the previous
        // score text and shows the no-detail message in the empty view.
        if (details.size() > 0) {
            Account uac = Account.getInstance();
            currentScoreView.setText(getString(R.string.lair_current_total_score, uac.getTotalScore()));
            emptyView.setVisibility(View.GONE);
            detailListView.setVisibility(View.VISIBLE);
            detailAdapter.notifyDataSetChanged();
        }else{
            detailListView.setVisibility(View.GONE);
            emptyView.setText(R.string.lair_no_detail_info);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    final void fetchPoints() {
        Account uac = Account.getInstance();
        // Without an account no request is started, and the views keep the state onResume gave
        // them.
        if (uac != null) {
            UserInfoRequest request = new UserInfoRequest();
            PointsTotalCallback callback = new PointsTotalCallback(this, uac);
            this.addPendingTask(ProtocolRunner.start(request, callback));
        }
    }

    /**
     * The value sent as `time` is an event's datetime. It is -1 for an empty list, the first
     * entry's when `top` is set, and otherwise the last entry's. On an empty list
     * fromTop is forced false, but `top` is still passed to the callback unchanged.
     */
    final void fetchDetails(final boolean top, boolean updateView) {
        Account uac = Account.getInstance();

        if (uac != null) {
            long time;
            boolean fromTop;
            // The adapter's count comes from details, so the cursor always reflects the list as
            // currently loaded. With three entries and top false, time is the datetime of entry 2.
            if (detailAdapter.getCount() == 0){
                time = -1;
                fromTop = false;
            } else if (top) {
                time = detailAdapter.getDetail(0).datetime;
                fromTop = true;
            } else {
                time = detailAdapter.getDetail(detailAdapter.getCount()-1).datetime;
                fromTop = false;
            }
            EventLogRequest pds =new EventLogRequest(null, time, 0, fromTop);
            // The request object and top are both passed to the callback along with the activity,
            // so the callback can tell which end of the list was fetched.
            this.addPendingTask(ProtocolRunner.start(pds, new PointsListCallback(this, pds, top)));
        }
    }

    private class DetailAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return details.size();
        }

        @Override
        public Object getItem(int position) {
            return getDetail(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids are positions, so an id is only valid until the list changes.
            return position;
        }

        public ScoreEvent getDetail(int p) {
            return details.get(p);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            DetailViewHolder holder = null;

            // View-holder pattern: child views are looked up once per inflated row and stored in
            // the tag. Recycled rows reuse those references.
            if (convertView == null) {
                holder = new DetailViewHolder();
                convertView = LayoutInflater.from(LairPointsDetailActivity.this).inflate(R.layout.lair_detail_item, parent, false);
                holder.timeView=(TextView)convertView.findViewById(R.id.point_detail_time);
                holder.messageView=(TextView)convertView.findViewById(R.id.point_detail_message);
                holder.scoreView=(TextView)convertView.findViewById(R.id.point_detail_score);
                holder.dividerView = (View) convertView.findViewById(R.id.divider_view);

                convertView.setTag(holder);
            } else {
                holder = (DetailViewHolder) convertView.getTag();
            }
            ScoreEvent event = getDetail(position);
            holder.timeView.setText(DateFormatter.formatLongDate(event.datetime));
            holder.messageView.setText(event.message);
            holder.scoreView.setText(event.score);
            // The divider is hidden only under the last row. It is set back to VISIBLE otherwise,
            // because a recycled view may still carry GONE from having been the last row earlier.
            if (position == getCount() - 1) {
                holder.dividerView.setVisibility(View.GONE);
            } else {
                holder.dividerView.setVisibility(View.VISIBLE);
            }
            return convertView;
        }
    }

    private class DetailViewHolder {
        TextView timeView;
        TextView messageView;
        TextView scoreView;
        View dividerView;
    }

}
