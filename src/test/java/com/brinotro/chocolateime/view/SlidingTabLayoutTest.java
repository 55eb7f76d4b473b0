package com.brinotro.chocolateime.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SlidingTabLayoutTest {

    private ViewPager pager;
    private SlidingTabLayout tabs;
    private int selectedPage = -1;

    /**
     * Wired as the tab screens wire it: custom tab view, then the pager, then the page listener.
     */
    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        pager = new ViewPager(activity);
        pager.setAdapter(new TitledPages("本地", "在线", "自定义"));
        tabs = new SlidingTabLayout(activity, null);
        tabs.setCustomTabView(R.layout.theme_selection_tab_view, R.id.theme_selection_tab_text,
                R.id.theme_selection_tab_unread);
        tabs.setViewPager(pager);
        tabs.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectedPage = position;
            }
        });
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(tabs);
        root.addView(pager, new LinearLayout.LayoutParams(-1, 0, 1f));
        activity.setContentView(root);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tabStripFollowsThePagerAndSelectsPages() {
        assertEquals("在线", ((TextView) tab(1).findViewById(R.id.theme_selection_tab_text)).getText());
        assertTrue(tab(0).isSelected());

        pager.setCurrentItem(2, false);
        assertTrue(tab(2).isSelected());
        assertFalse(tab(0).isSelected());
        assertEquals(2, selectedPage);

        tab(1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(tab(1).isSelected());
        assertEquals(1, selectedPage);
    }

    @Test
    public void unreadCountShowsOnlyAboveZero() {
        TextView unread = (TextView) tab(1).findViewById(R.id.theme_selection_tab_unread);
        assertEquals(View.GONE, unread.getVisibility());
        tabs.setTabUnreadCount(1, 3);
        assertEquals(View.VISIBLE, unread.getVisibility());
        assertEquals("3", unread.getText());
        tabs.setTabUnreadCount(1, 0);
        assertEquals(View.GONE, unread.getVisibility());
    }

    private View tab(int position) {
        return ((ViewGroup) tabs.getChildAt(0)).getChildAt(position);
    }

    private static class TitledPages extends PagerAdapter {
        private final String[] titles;

        TitledPages(String... titles) {
            this.titles = titles;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            TextView page = new TextView(container.getContext());
            page.setText(titles[position]);
            container.addView(page);
            return page;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }
    }
}
