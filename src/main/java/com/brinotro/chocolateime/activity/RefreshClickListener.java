/*
 * Refresh button handler for the hot-word state. It acts only when displayState is 0, shows a long
 * centered "refreshing" toast unless hotSearchEnabled is set, and then requests new hot words.
 */
package com.brinotro.chocolateime.activity;

import android.view.Gravity;
import android.view.View;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

class RefreshClickListener implements View.OnClickListener {
    final SearchBoxActivity activity;

    RefreshClickListener(SearchBoxActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (SearchBoxActivity.displayState == 0) {
            if (!SearchBoxActivity.hotSearchEnabled){
            	UiUtils.showToast(ChocolateIME.appContext, activity.getResources().getString(R.string.refreshing), Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
            }
            // Clearing forceRefresh makes SearchRefreshCallback pass false to showCandidates when
            // the new words arrive.
            SearchBoxActivity.forceRefresh = false;
            SearchBoxActivity.requestHotWords();
        }
    }
}
