/*
 * Builds the guide pages from the loaded GIFs and shows them, then hides the loading progress.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

class GuideFunctionLayoutRunnable implements Runnable {

    final GuideFunctionActivity activity;

    GuideFunctionLayoutRunnable(GuideFunctionActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        // The page views must exist before the adapter is created from them.
        activity.views = activity.createPageViews(activity.gifs);

        activity.viewPager.setAdapter(activity.new MyPagerAdapter(activity.views));
        // Starts at the first page. The wifi layout is hidden at this point and the page listener
        // is attached afterwards.
        activity.viewPager.setCurrentItem(0);
        activity.hideWifiLayout();
        activity.viewPager.setOnPageChangeListener(activity.new MyOnPageChangeListstener());
        activity.progressView.setVisibility(View.GONE);
    }
}
