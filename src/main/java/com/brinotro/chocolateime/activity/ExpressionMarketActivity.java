/*
 * Shows expression pages in three swipeable tabs: all, ranking, and the user's own. onCreate
 * attaches an ExpressionPagerAdapter to the ViewPager, opens the all tab, and then hands the pager
 * to SlidingTabLayout. Tab ids double as page positions; the adapter maps each one to a title and
 * a fragment and throws for any position outside 0 to 2.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.brinotro.chocolateime.fragment.BaseFragment;
import com.brinotro.chocolateime.fragment.ExpressionListFragment;
import com.brinotro.chocolateime.fragment.ExpressionMyFragment;
import com.brinotro.chocolateime.view.SlidingTabLayout;
import com.brinotro.octopusime.R;

@SuppressWarnings("rawtypes")
public class ExpressionMarketActivity extends ThemeBaseActivity {

    /** ID for "all" tab */
    public static final int TAB_ALL = 0;
    /** ID for "ranking" tab */
    public static final int TAB_RANKING = 1;
    /** ID for "my" tab */
    public static final int TAB_MY = 2;

    /**
     * Must match the number of cases in getPageTitle and getItem; it also sizes the fragments
     * array.
     */
    private static final int TAB_COUNT = 3;

    private ExpressionPagerAdapter pagerAdapter;
    private ViewPager pager;
    private SlidingTabLayout tabLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.expression_tab);

        setupActionBar();
        pager = (ViewPager) findViewById(R.id.expression_selection_pager);

        tabLayout = (SlidingTabLayout) findViewById(R.id.expression_selection_sliding_tab);
        tabLayout.setCustomTabView(R.layout.theme_selection_tab_view, R.id.theme_selection_tab_text, R.id.theme_selection_tab_unread);

        pagerAdapter = new ExpressionPagerAdapter(getSupportFragmentManager());
        pager.setAdapter(pagerAdapter);
        pager.setCurrentItem(TAB_ALL);
        // With a limit of 3 and only three pages, no page is ever more than two away from the
        // current one, so none is destroyed while swiping.
        pager.setOffscreenPageLimit(TAB_COUNT);

        tabLayout.setViewPager(pager);
    }

    private class ExpressionPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled in getItem. FragmentPagerAdapter calls getItem only when the fragment manager
         * does not already hold a fragment for that position.
         */
        private BaseFragment[] fragments = new BaseFragment[TAB_COUNT];

        public ExpressionPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Every valid position assigns a title, so null is never returned; invalid positions
            // throw before reaching the return.
            String title = null;
            switch(position) {
                case TAB_ALL:
                    title = getString(R.string.expression_all);
                    break;
                case TAB_RANKING:
                    title = getString(R.string.expression_ranking);
                    break;
                case TAB_MY:
                    title = getString(R.string.expression_my);
                    break;
                default:
                    throw new IllegalArgumentException("Wrong position: " + position);
            }
            return title;
        }

        @SuppressWarnings("unchecked")
        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch(position) {
                case TAB_ALL:
                    // The two list tabs share one fragment class and are told apart by the tab id
                    // passed in.
                    fragment = ExpressionListFragment.newInstance(TAB_ALL);
                    break;
                case TAB_RANKING:
                    fragment = ExpressionListFragment.newInstance(TAB_RANKING);
                    break;
                case TAB_MY:
                    fragment = ExpressionMyFragment.newInstance();
                    break;
                default:
                    throw new IllegalArgumentException("Wrong position: " + position);
            }

            fragments[position] = fragment;
            return fragment;
        }

    }

}
