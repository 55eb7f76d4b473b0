package com.brinotro.chocolateime.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.octopusime.R;

/**
 * A row of tabs, one per page of a ViewPager, over a SlidingTabStrip that draws the indicator
 * under the current tab. The indicator follows the pager while it scrolls, a tapped tab selects
 * its page, and a tab can show an unread count.
 */
public class SlidingTabLayout extends HorizontalScrollView {

    /**
     * Gives the indicator and divider colours for each tab position.
     */
    public interface TabColorizer {
        int getIndicatorColor(int position);

        int getDividerColor(int position);
    }

    /**
     * In dp: how far the selected tab stays from the left edge when the row scrolls to it.
     */
    private static final int DEFAULT_SCROLL_OFFSET = 24;

    private final int scrollOffset;

    private int tabViewLayoutId;
    private int tabViewTextViewId;
    private int tabViewUnreadViewId;

    private ViewPager viewPager;
    private ViewPager.OnPageChangeListener pageChangeListener;

    private final SlidingTabStrip tabStrip;

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // The strip fills the width, so a few tabs share it instead of bunching on the left.
        setFillViewport(true);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SlidingTabLayoutAttrs,
                R.attr.SlidingTabStyle, R.style.DefaultSlidingTabStyle);
        // attribute index 9 within the SlidingTabLayoutAttrs styleable: scrollOffset
        scrollOffset = a.getDimensionPixelSize(9,
                (int) (DEFAULT_SCROLL_OFFSET * getResources().getDisplayMetrics().density));
        a.recycle();

        tabStrip = new SlidingTabStrip(context, attrs);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    /**
     * Tabs are inflated from layoutResId, and the page title goes into its textViewId view.
     */
    public void setCustomTabView(int layoutResId, int textViewId) {
        setCustomTabView(layoutResId, textViewId, 0);
    }

    /**
     * As above; unreadViewId names the TextView that setTabUnreadCount fills.
     */
    public void setCustomTabView(int layoutResId, int textViewId, int unreadViewId) {
        tabViewLayoutId = layoutResId;
        tabViewTextViewId = textViewId;
        tabViewUnreadViewId = unreadViewId;
    }

    /**
     * The pager's page changes are passed on to this listener after the tabs follow them.
     */
    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    /**
     * Builds one tab per page of the pager's adapter, which must be set first.
     */
    public void setViewPager(ViewPager viewPager) {
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        if (viewPager != null) {
            viewPager.setOnPageChangeListener(new InternalPageChangeListener());
            populateTabStrip();
        }
    }

    /**
     * A count above 0 shows in the tab's unread view; 0 hides it.
     */
    public void setTabUnreadCount(int position, int count) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null || tabViewUnreadViewId == 0) {
            return;
        }
        TextView unread = (TextView) tab.findViewById(tabViewUnreadViewId);
        if (count > 0) {
            unread.setText(String.valueOf(count));
            unread.setVisibility(View.VISIBLE);
        } else {
            unread.setVisibility(View.GONE);
        }
    }

    private void populateTabStrip() {
        final PagerAdapter adapter = viewPager.getAdapter();
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tabView = inflater.inflate(tabViewLayoutId, tabStrip, false);
            TextView title = (TextView) tabView.findViewById(tabViewTextViewId);
            title.setText(adapter.getPageTitle(i));
            tabView.setOnClickListener(new TabClickListener(i));
            tabStrip.addView(tabView, new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        }
        selectTab(viewPager.getCurrentItem());
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (viewPager != null) {
            scrollToTab(viewPager.getCurrentItem(), 0);
        }
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    /**
     * Scrolls the row so the tab, moved by offset pixels toward the next one, stands
     * scrollOffset from the left edge; the first tab stays flush left.
     */
    private void scrollToTab(int position, int offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) {
            return;
        }
        int x = tab.getLeft() + offset;
        if (position > 0 || offset > 0) {
            x -= scrollOffset;
        }
        scrollTo(x, 0);
    }

    private class InternalPageChangeListener implements ViewPager.OnPageChangeListener {
        private int scrollState;

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            View tab = tabStrip.getChildAt(position);
            if (tab != null) {
                tabStrip.onPageScrolled(position, positionOffset);
                scrollToTab(position, (int) (positionOffset * tab.getWidth()));
            }
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            scrollState = state;
            if (pageChangeListener != null) {
                pageChangeListener.onPageScrollStateChanged(state);
            }
        }

        @Override
        public void onPageSelected(int position) {
            // While the pager is dragged, onPageScrolled moves the indicator; a page chosen by
            // code or a tab tap moves it here.
            if (scrollState == ViewPager.SCROLL_STATE_IDLE) {
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0);
            }
            selectTab(position);
            if (pageChangeListener != null) {
                pageChangeListener.onPageSelected(position);
            }
        }
    }

    private class TabClickListener implements OnClickListener {
        private final int position;

        TabClickListener(int position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            viewPager.setCurrentItem(position);
        }
    }
}
