/*
 * Page-change listener that stores the selected tab index. When tab 1 is selected, it also zeroes
 * both the saved theme unread count and that tab's unread badge.
 */
package com.brinotro.chocolateime.activity;

import android.support.v4.view.ViewPager;

import com.brinotro.chocolateime.util2.AppSettings;

class ThemeSelectionPageListener extends ViewPager.SimpleOnPageChangeListener {
    final ThemeSelectionActivity activity;

    ThemeSelectionPageListener(ThemeSelectionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        this.activity.currentTab = position;
        if (this.activity.currentTab == 1) {
            AppSettings.setThemeUnreadCount(0);
            // position equals 1 on this path, so the badge is cleared on the same tab.
            this.activity.slidingTabLayout.setTabUnreadCount(position, 0);
        }
    }
}
