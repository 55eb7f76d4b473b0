package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.octopusime.R;

/**
 * Toggle handler that flips the detail flag, resets the action bar title to the all-rank string,
 * reloads the rank page when online and a web view exists, and then updates view visibility.
 */
class LairInputRankToggleListener implements View.OnClickListener {
    final LairInputRankActivity activity;

    LairInputRankToggleListener(LairInputRankActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.showDetails = !this.activity.showDetails;
        this.activity.setupActionBarWithTitle(false, this.activity.resources.getString(R.string.point_octopus_all_rank));
        if(NetworkState.isConnected() && this.activity.webView != null) {
            this.activity.webView.loadUrl(LairInputRankActivity.RANK_URL);
        }

        this.activity.updateVisibility();
    }
}
