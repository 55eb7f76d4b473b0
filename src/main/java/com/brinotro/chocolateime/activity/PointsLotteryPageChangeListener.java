/*
 * Keeps the tab screen's currentTab equal to the selected page index. Scroll events are ignored.
 */
package com.brinotro.chocolateime.activity;

import android.support.v4.view.ViewPager;

class PointsLotteryPageChangeListener implements ViewPager.OnPageChangeListener {

    final PointsLotteryTabActivity activity;

    PointsLotteryPageChangeListener(PointsLotteryTabActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int index) {
        // index is the zero-based position of the newly selected page.
        activity.currentTab = index;
    }
}
