/*
 * Layout callback for the search box with two jobs. Once, while trendingEnabled is set, it shows
 * the soft keyboard after 200 ms. On every layout where the keyboard's visibility differs from
 * hotSearchEnabled, it copies the keyboard state into that flag and redraws.
 */
package com.brinotro.chocolateime.activity;

import android.view.ViewTreeObserver;

import com.brinotro.chocolateime.LatinIME;

import java.util.Timer;
import java.util.TimerTask;

class SearchLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final SearchBoxActivity activity;

    SearchLayoutListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        if (SearchBoxActivity.trendingEnabled) {
            // The flag is cleared first so that later layout passes do not schedule more timers.
            SearchBoxActivity.trendingEnabled = false;
            final Timer timer = new Timer();
            final ShowKeyboardTask task = new ShowKeyboardTask(this);
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    try {
                        task.run();
                    } finally {
                        // Cancelling in finally ends the one-shot Timer's thread even if showing
                        // the keyboard throws.
                        timer.cancel();
                    }
                }
            }, 200L);
        }
        // This is skipped while pendingLoad is set, so a toggle made by ToggleInputListener is not
        // undone until message 1 clears the flag.
        if (!SearchBoxActivity.pendingLoad && SearchBoxActivity.hotSearchEnabled != LatinIME.isKeyboardShown()) {
            SearchBoxActivity.hotSearchEnabled = LatinIME.isKeyboardShown();
            activity.setDisplayState(SearchBoxActivity.displayState);
            SearchBoxActivity.showCandidates(null, true);
        }
    }
}
