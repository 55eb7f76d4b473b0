/*
 * Hosts the points and lottery screens, either as two swipeable tabs or as a single page chosen by
 * a tab index. The intent flag EXTRA_SLIDING_TAB picks the mode in onCreate. In single-page mode
 * tabCount drops to 1 and the action bar title names the page. Each resume requests the login
 * state with a PointsLotteryStateCallback, hiding the content and showing the loading view while
 * the task runs. checkAccount loads user info when an account exists and shows the empty view
 * otherwise. The load hooks switch between the content, loading and empty views.
 */
package com.brinotro.chocolateime.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.fragment.BaseFragment;
import com.brinotro.chocolateime.fragment.LotteryFragment;
import com.brinotro.chocolateime.fragment.PointsFragment;
import com.brinotro.chocolateime.net.request.UserInfoRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.view.SlidingTabLayout;
import com.brinotro.octopusime.R;

public class PointsLotteryTabActivity extends BaseActivity {

    public static final String EXTRA_SLIDING_TAB = "display-slidingtab-layout-point-lottery";
    public static final int TAB_POINTS = 0;
    public static final int TAB_LOTTERY = 1;
    /**
     * Index of the page to show: TAB_POINTS (0) or TAB_LOTTERY (1). It is set from saved state,
     * from the intent, or from onNewIntent.
     */
    int currentTab;
    private Resources resources;
    private ViewPager viewPager;
    private SlidingTabLayout slidingTab;
    private TabPagerAdapter pagerAdapter;
    /**
     * These three views are package-visible and are set by bindContainer, which subclasses can
     * override to supply their own container.
     */
    View contentView;
    TextView emptyView;
    View loadingView;
    private final static String SAVED_TAB_KEY = "bwb.points-lottery-activity.save.current.tab";
    private boolean slidingTabEnabled = false;
    /**
     * Held per instance, so each activity keeps its own value. Only onCreate writes it, and
     * only the value 1.
     */
    private int tabCount = 2;
    /**
     * Set once a tab has asked for a refresh, so that a tab becoming visible asks only once.
     */
    boolean refreshed = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.point_lottery_main_activity);
        resources = getResources();
        setupActionBar();
        Intent intent = getIntent();
        slidingTabEnabled = intent.getBooleanExtra(EXTRA_SLIDING_TAB, false);
        // Saved state is read here only in sliding mode. Even so, onRestoreInstanceState runs
        // after onCreate and overwrites currentTab from the same bundle key.
        if (slidingTabEnabled && savedInstanceState != null) {
            currentTab = savedInstanceState.getInt(SAVED_TAB_KEY, 0);
        } else {
            currentTab = intent.getIntExtra("com.brinotro.chocolateime.extra_tab_index", 0);
        }
        if (!slidingTabEnabled) {
            tabCount = 1;
            // Any value other than TAB_POINTS, for example 1 or 5, gives the lottery title.
            String title = currentTab == TAB_POINTS ? resources.getString(R.string.points_system_title)
                    : resources.getString(R.string.lottery_system_title);
            setupActionBarWithTitle(false, title);
        }
        View tabContainer = findViewById(R.id.points_pager_container);
        bindContainer(tabContainer);
    }

    protected void bindContainer(View container) {
        contentView = container;

        emptyView = (TextView)findViewById(R.id.points_empty_view);
        loadingView=findViewById(R.id.points_loading_view);
        // The empty view doubles as a retry target; its listener receives the activity.
        emptyView.setOnClickListener(new PointsLotteryClickListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadTabContent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Only currentTab changes here. The pager is positioned from it when setupViews runs.
        currentTab = intent.getIntExtra("com.brinotro.chocolateime.extra_tab_index", 0);
    }

    private void loadTabContent() {
        // A null task means no request was started. The views are then left unchanged and no
        // pending task is added.
        ProtocolRunner.ProtocolThread t = requestLoginState(new PointsLotteryStateCallback(this));
        if (t != null) {
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.GONE);
            loadingView.setVisibility(View.VISIBLE);
            this.addPendingTask(t);
        }
    }

    final void checkAccount() {

        Account acc = Account.getInstance();
        if (acc != null) {
            UserInfoRequest request = new UserInfoRequest();
            PointsLotteryLoadCallback callback = new PointsLotteryLoadCallback(this);
            this.addPendingTask(ProtocolRunner.start(request, callback));
        } else {
            // Without an account the content and loading views are hidden and the empty view is
            // shown.
            contentView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            loadingView.setVisibility(View.GONE);
        }

    }

    protected void setupViews() {
        slidingTab = (SlidingTabLayout)findViewById(R.id.points_lottery_sliding_tab);
        slidingTab.setCustomTabView(R.layout.theme_selection_tab_view, R.id.theme_selection_tab_text);
        viewPager = (ViewPager)findViewById(R.id.points_pager);

        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(currentTab);
        slidingTab.setViewPager(viewPager);
        slidingTab.setOnPageChangeListener(new PointsLotteryPageChangeListener(this));

        // In single-page mode the tab strip is still created and bound, and is then hidden.
        if (!slidingTabEnabled) {
            slidingTab.setVisibility(View.GONE);
        }
    }

    private class TabPagerAdapter extends FragmentPagerAdapter {

        public TabPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public CharSequence getPageTitle(int position) {
            CharSequence title = null;
            switch (position) {
                case 0:
                    title = getString(R.string.points_system_title);
                    break;
                case 1:
                    title = getString(R.string.lottery_system_title);
                    break;
                default:
                    // Only positions 0 and 1 have titles; any other position throws.
                    throw new IllegalArgumentException("Wrong position: " + position);
            }
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment;
            if (slidingTabEnabled) {
                switch (position) {
                    case 0: {
                        fragment = PointsFragment.newInstance();
                        break;
                    }
                    case 1: {
                        fragment = LotteryFragment.newInstance();
                        break;
                    }
                    default: {
                        throw new IllegalArgumentException("Wrong position: " + position);
                    }
                }
            } else {
                // Single-page mode: getCount is 1, so position is always 0, and currentTab chooses
                // which fragment fills that page.
                fragment = currentTab == TAB_POINTS ? PointsFragment.newInstance() : LotteryFragment.newInstance();
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // 2 with sliding tabs, and 1 once onCreate has seen the flag off.
            return tabCount;
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_TAB_KEY, currentTab);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // A ClassCastException from either call is caught, and currentTab then keeps the value
            // that onCreate gave it.
            int savedInt = savedInstanceState.getInt(SAVED_TAB_KEY, 0);
            currentTab = savedInt;
        } catch (ClassCastException e) {
        }
    }

    /**
     * Called by a tab when it starts loading its content: the loading view is shown until the tab
     * calls onAfterLoad.
     */
    public void refresh() {
        // Nothing in this class resets the flag, so isRefreshed stays true for the rest of the
        // activity's life.
        refreshed = true;
        onBeforeLoad();
    }

    public boolean isRefreshed() {
        return refreshed;
    }

    @Override
    public void onBeforeLoad() {
        emptyView.setVisibility(View.GONE);
        loadingView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onAfterLoad() {
        emptyView.setVisibility(View.GONE);
        // Reveals the content view that loadTabContent hid, and hides both the empty and loading
        // views.
        contentView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onRefresh() {
        // Shows the empty view and hides loading, leaving the content view as it was.
        emptyView.setVisibility(View.VISIBLE);
        loadingView.setVisibility(View.GONE);
    }
}
