/*
 * Page-change listener that records the selected page index in the activity's currentTab, so the
 * activity knows which tab is showing.
 */
package com.brinotro.chocolateime.activity;

import android.support.v4.view.ViewPager;

class SoundSelectPageListener extends ViewPager.SimpleOnPageChangeListener {
    final SoundSelectActivity2 activity;

    SoundSelectPageListener(SoundSelectActivity2 activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.currentTab = position;
    }
}
