/*
 * Keeps link navigation inside the rank web view and adjusts the activity's views as pages finish
 * or fail.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.octopusime.R;

class LairInputRankWebViewClient extends WebViewClient {
    final LairInputRankActivity activity;

    LairInputRankWebViewClient(LairInputRankActivity activity) {
        this.activity = activity;
    }

    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if(NetworkState.isConnected()) {
            // Returning true tells the web view the load was handled here; offline, a tapped link
            // does nothing at all.
            this.activity.webView.loadUrl(url);
        }

        return true;
    }

    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // In detail mode a finished page shows the bottom rank bar and share button when online,
        // and switches the title to the count string in either case.
        if(this.activity.showDetails) {
            if(NetworkState.isConnected()) {
                this.activity.bottomRankLayout.setVisibility(View.VISIBLE);
                this.activity.shareView.setVisibility(View.VISIBLE);
            }

            this.activity.setupActionBarWithTitle(false, this.activity.resources.getString(R.string.point_octopus_count));
        }
    }

    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        this.activity.updateVisibility();
    }
}
