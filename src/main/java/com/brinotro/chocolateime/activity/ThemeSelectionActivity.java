/*
 * Hosts the theme picker as three swipeable tabs (local, online, custom) in a ViewPager linked to
 * a SlidingTabLayout. The starting tab comes from the intent, or from saved state when the intent
 * asks for the local tab or has no tab. The pager adapter creates each tab's fragment and keeps a
 * reference to it, so back handling and onDemoHidden can reach the fragments. Back presses are
 * handled in order: dismiss the demo, then let the current fragment deal with edit mode or its
 * themes, and only then unregister the theme listener and finish.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.fragment.BaseFragment;
import com.brinotro.chocolateime.fragment.ThemeCategoryFragment;
import com.brinotro.chocolateime.fragment.ThemeSelectionCallback;
import com.brinotro.chocolateime.fragment.ThemeSelectionFragment;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SlidingTabLayout;
import com.brinotro.chocolateime.view.ViewPagerWithHoriScrollChildren;
import com.brinotro.octopusime.R;

public class ThemeSelectionActivity extends ThemeBaseActivity {

    /**
     * Used both as the intent extra that picks the starting tab and as the saved-state key for the
     * current tab.
     */
    public static final String SAVED_TAB_EXTRA = "bwb.theme-selection-activity.save.current.tab";
    
    public static final String THEME_UPDATED_ACTION = "com.brinotro.octopusime.theme_selection.updated";
    public static final int TAB_LOCAL = 0;
    public static final int TAB_ONLINE = 1;
    public static final int TAB_CUSTOM = 2;
    
    /**
     * Must equal the number of TAB_* constants. The adapter's fragment array and getCount both use
     * it, and getItem throws for any position outside the three tabs.
     */
    private static final int TAB_COUNT = 3;
    
    private ThemeSelectionPagerAdapter pagerAdapter;
    /**
     * Package-private, so other classes in this package can read or change it. Its value is what
     * onSaveInstanceState writes.
     */
    int currentTab;
    /**
     * True when the intent asked for a non-local tab. In that case onRestoreInstanceState keeps
     * the intent's tab instead of the saved one.
     */
    private boolean tabFromIntent = false;

    private ViewPagerWithHoriScrollChildren viewPager;
    SlidingTabLayout slidingTabLayout;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_selection);
        // get selected tab from intent
        currentTab = getIntent().getIntExtra(SAVED_TAB_EXTRA, TAB_LOCAL);
        // A local-tab request, or an intent with no tab at all (which defaults to local), falls
        // back to the saved tab when there is one.
        if(currentTab == TAB_LOCAL) {
            tabFromIntent = false;
            // if there is an instance state, then restore the tab
            if(savedInstanceState != null) {
                currentTab = savedInstanceState.getInt(SAVED_TAB_EXTRA, TAB_LOCAL);
            } else {
                currentTab = TAB_LOCAL;
            }
        } else {
            tabFromIntent = true;
            AppSettings.setThemeUnreadCount(0);
        }
        themeName = AppSettings.getKeyboardThemeSignature();

        setupActionBar();
        
        hintView = findViewById(R.id.popup_back_view);
        
        viewPager = (ViewPagerWithHoriScrollChildren) findViewById(R.id.theme_selection_pager);
        slidingTabLayout = (SlidingTabLayout)findViewById(R.id.theme_selection_sliding_tab);
        slidingTabLayout.setCustomTabView(R.layout.theme_selection_tab_view, R.id.theme_selection_tab_text, R.id.theme_selection_tab_unread);
        // create pager adapter
        pagerAdapter = new ThemeSelectionPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // The starting page is set before the tab strip is linked to the pager.
        viewPager.setCurrentItem(currentTab);
        slidingTabLayout.setViewPager(viewPager);
        slidingTabLayout.setTabUnreadCount(TAB_ONLINE, AppSettings.getThemeUnreadCount());
        slidingTabLayout.setOnPageChangeListener(new ThemeSelectionPageListener(this));
    }

    /**
     * Clears every child view the pager holds for previews.
     */
    public void toggleDemo(){
        if (viewPager!=null) {
            viewPager.clearChildViews();
        }
    }
    
    /**
     * Adds the preview under the given name. Like toggleDemo, it does nothing when the pager has
     * not been set up.
     */
    public void notifyThemeUpdated(String name, View preview) {
        if (viewPager!=null) {
            viewPager.addChildView(name, preview);
        }
    }
    
    @Override
    public void onDestroy(){
        super.onDestroy();
    }
    
    @Override
    protected void onResume() {
        tryingTheme = true;
        super.onResume();
    }
    
    @Override
    protected void onStop(){
        tryingTheme = false;
        super.onStop();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(SAVED_TAB_EXTRA, currentTab);
    }
    
    /**
     * A ClassCastException raised while restoring is caught and ignored, leaving currentTab as
     * onCreate set it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        try {
            super.onRestoreInstanceState(savedInstanceState);
            // only restore tab if no tab changed from the intent
            if(!tabFromIntent) {
                currentTab = savedInstanceState.getInt(SAVED_TAB_EXTRA, TAB_LOCAL);
            }
        } catch(ClassCastException ec) {
            
        }
    }
    
    /**
     * Calls onPrepare on each tab fragment this adapter has created. Tabs whose fragment has not
     * been created yet are null and are skipped.
     */
    @Override
    public void onDemoHidden(){
        // prepare views
        for(int i = 0; i < TAB_COUNT; i++) {
            BaseFragment fragment = pagerAdapter.getFragmentAt(i);
            if(fragment != null) {
                fragment.onPrepare();
            }
        }
    }
    
    // intercept the back event to check if there is demo or edit mode
    @Override
    public void onBackPressed() {
        if(isDemoShowing()) {
            // demo is showing, dismiss it
            dismissDemo();
        } else {
            // find the current fragment
            BaseFragment fragment = pagerAdapter.getFragmentAt(viewPager.getCurrentItem());
            // The instanceof check already rejects null, so the separate null check adds nothing.
            if(fragment != null && fragment instanceof ThemeSelectionCallback) {
                ThemeSelectionCallback callback = (ThemeSelectionCallback) fragment;
                // in edit mode, let the fragment handle it
                if(callback.isEditMode()) {
                    callback.showDeleteHint();
                    return;
                }
                // let the fragment handle its themes first
                if(callback.hasThemes()) {
                    callback.refreshThemes();
                    return;
                }
            }
            
            // finish
            LatinIME.unregisterThemeListener(this.themeListener);
            super.onBackPressed();
        }
    }
    
    /**
     * The array is filled only inside getItem, which FragmentPagerAdapter calls when it has to
     * create a page's fragment. Until that happens for a position in this adapter instance,
     * getFragmentAt returns null for it.
     */
    private class ThemeSelectionPagerAdapter extends FragmentPagerAdapter {
        
        private BaseFragment[] fragments = new BaseFragment[TAB_COUNT];
        
        public ThemeSelectionPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            return TAB_COUNT;
        }
        
        @Override
        public CharSequence getPageTitle(int position) {
            switch (position) {
                case TAB_LOCAL:
                    return getString(R.string.theme_selection_tab_local);
                case TAB_ONLINE:
                    return getString(R.string.theme_selection_tab_online);
                case TAB_CUSTOM:
                    return getString(R.string.theme_selection_tab_custom);
                default:
                    throw new IllegalArgumentException("Wrong position: " + position);
            }
        }
        
        /**
         * The position must be within 0..TAB_COUNT-1, otherwise this throws
         * ArrayIndexOutOfBoundsException.
         */
        public BaseFragment getFragmentAt(int position) {
            return fragments[position];
        }
        
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case TAB_LOCAL:
                    fragment = ThemeSelectionFragment.createLocalFragment();
                    break;
                case TAB_ONLINE:
                    fragment = ThemeCategoryFragment.newInstance();
                    break;
                case TAB_CUSTOM:
                    fragment = ThemeSelectionFragment.createCustomFragment();
                    break;
                default:
                    throw new IllegalArgumentException("Wrong position: " + position);
            }
            fragments[position] = fragment;
            return fragment;
        }
      
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The hint view stays visible on pause only while the demo popup is showing.
        if(demoPopup == null || !demoPopup.isShowing()) {
            hintView.setVisibility(View.GONE);
        }
    }

}
