/*
 * Shows a grid of four ways to earn points and starts the server requests behind them. onCreate
 * restores currentTab from the saved bundle, then builds a PointsAdapter whose fixed item list
 * feeds the GridView, and sends grid clicks to EarnPointsItemClickListener. currentTab holds
 * STATE_IDLE or STATE_PENDING. onShareReady reports a share only when the inherited
 * shareItemClicked flag is set and currentTab is pending, then sets it back to idle. Sign-in,
 * invitation and share reports each start a request through ProtocolRunner, with a callback that
 * is given this activity and the request.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.net.request.QuestRequest;
import com.brinotro.chocolateime.net.request.ShareUrlRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.List;

/**
 * the activity to introduce how to earn points
 */
public class EarnPointsActivity extends SharingBaseActivity {

    /**
     * Bundle key under which currentTab survives recreation; onCreate and onRestoreInstanceState
     * both read it back and fall back to STATE_IDLE when it is absent.
     */
    private static final String SAVED_TAB_KEY = "bwb.earn-points-activity.save.successed.tab";

    /**
     * Item types; each equals the position at which buildItems adds its item, so type 0 is at
     * position 0 and type 3 at position 3.
     */
    private static final int TYPE_DAILY = 0;
    private static final int TYPE_SIGN_IN = 1;
    private static final int TYPE_SHARE = 2;
    private static final int TYPE_INVITE = 3;

    /**
     * Values held by currentTab; pending marks that a share report is still due when onShareReady
     * runs.
     */
    static int STATE_IDLE = 0;
    static int STATE_PENDING = 1;
    Context context;
    private GridView gridView;
    PointsAdapter adapter;
    /**
     * for saving state
     */
    int currentTab = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_earn_point);
        context = this;
        setupActionBar();
        // Only a recreated activity gets a bundle; a fresh start keeps currentTab at 0, which is
        // STATE_IDLE.
        if (savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(SAVED_TAB_KEY, STATE_IDLE);
        }
        gridView = (GridView) findViewById(R.id.gridview_earn_points);
        setupGrid();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            outState.putInt(SAVED_TAB_KEY, currentTab);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        if (state != null) {
            currentTab = state.getInt(SAVED_TAB_KEY, STATE_IDLE);
        }
    }

    private void setupGrid() {
        adapter = new PointsAdapter();
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new EarnPointsItemClickListener(this));
    }

    // reports the share to the server
    private void requestShareTask() {
        QuestRequest request = QuestRequest.createUpdateQuest();
        ProtocolRunner.start(request, new ShareResultCallback(this, request));
    }

    @Override
    protected void onShareReady() {
        super.onShareReady();
        // Both conditions must hold. Setting currentTab to idle before starting the request means
        // a later onShareReady sends no second report unless currentTab is set to pending again.
        if (shareItemClicked && currentTab == STATE_PENDING) {
            currentTab = STATE_IDLE;
            requestShareTask();
        }
    }

    /**
     * request invitation from server
     */
    final void requestInvitation() {
        ShareUrlRequest request = new ShareUrlRequest();
        ProtocolRunner.start(request, new InvitationResultCallback(this, request));
    }

    final void signIn() {
        // When the account reports active, no request is sent. The current time is stored under
        // sign_in_recorded_time and a toast says today's sign-in is already done.
        if (Account.getInstance().isActive()) {
            AppSettings.putLong("sign_in_recorded_time", System.currentTimeMillis());
            UiUtils.showToastBottom(context, getString(R.string.points_has_sign_in_today), 0);
            return;
        }
        QuestRequest request = QuestRequest.createSignIn();
        ProtocolRunner.start(request, new SignInResultCallback(this, request));
    }

    public void shareWithType(String title, String content, int type, String url) {
        // When LatinIME reports sharing as disabled, nothing is shared and no message is shown.
        if (!LatinIME.isSharingDisabled()) {
            shareContentWithType(title, content, type, url);
        }
    }

    /*************************** adapter view ****************************/
    private class ViewHolder {
        ImageView icon;
        TextView title;
    }

    class PointItem {
        int type;
        int iconRes;
        CharSequence title;

        public PointItem(int type, int iconRes, CharSequence title) {
            this.type = type;
            this.iconRes = iconRes;
            this.title = title;
        }
    }

    /**
     * Serves the fixed list built in the constructor. The sign-in title is picked from the account
     * state when the adapter is created, so it changes only if buildItems runs again.
     */
    class PointsAdapter extends BaseAdapter {
        private List<PointItem> items = new ArrayList<PointItem>();
        private LayoutInflater inflater;

        public PointsAdapter() {
            inflater = LayoutInflater.from(context);
            buildItems();
        }

        private void buildItems() {
            // Clearing first keeps a repeated call from adding the four items a second time.
            items.clear();
            items.add(new PointItem(TYPE_DAILY, R.drawable.earn_point_icon_daily, getString(R.string.points_daily_task)));
            items.add(
                new PointItem(TYPE_SIGN_IN, R.drawable.earn_point_icon_sign_in, getString(Account.getInstance().isActive() ? R.string.points_has_sign_in : R.string.points_sign_in)));
            items.add(new PointItem(TYPE_SHARE, R.drawable.earn_point_icon_share, getString(R.string.points_share)));
            items.add(new PointItem(TYPE_INVITE, R.drawable.earn_point_icon_invite, getString(R.string.points_invitation)));
        }

        @Override
        public int getCount() {
            return items.size();
        }

        public PointItem getItemAt(int position) {
            return items.get(position);
        }

        @Override
        public Object getItem(int position) {
            return getItemAt(position);
        }

        @Override
        public long getItemId(int position) {
            // Positions double as ids, which works because the list keeps one fixed order.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = null;
            ViewHolder viewHolder = null;
            PointItem item = items.get(position);
            // A null convertView means there is no row to reuse, so one is inflated and tagged
            // with its holder. Otherwise that tag is read back, so every view passed in here must
            // have come from this branch.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                view = inflater.inflate(R.layout.earn_point_item_view, parent, false);
                viewHolder.icon = (ImageView) view.findViewById(R.id.img_earn_points_icon);
                viewHolder.title = (TextView) view.findViewById(R.id.text_earn_points_item_title);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
                view = convertView;
            }
            viewHolder.icon.setImageResource(item.iconRes);
            viewHolder.title.setText(item.title);
            return view;
        }
    }

}
