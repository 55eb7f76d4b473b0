/*
 * Reload button handler that first updates which views are visible, then, with a network
 * connection, loads the count page in detail mode or the rank page otherwise.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;

import com.brinotro.chocolateime.util.NetworkState;

class LairInputRankReloadListener implements View.OnClickListener {
    final LairInputRankActivity activity;

    LairInputRankReloadListener(LairInputRankActivity activity) {
        this.activity = activity;
    }

    public void onClick(View view) {
        this.activity.updateVisibility();
        // Offline, only the visibility update happens.
        if(NetworkState.isConnected()) {
            if(this.activity.showDetails) {
                this.activity.webView.loadUrl(this.activity.buildCountUrl());
            } else {
                this.activity.webView.loadUrl(LairInputRankActivity.RANK_URL);
            }
        }

    }
}
