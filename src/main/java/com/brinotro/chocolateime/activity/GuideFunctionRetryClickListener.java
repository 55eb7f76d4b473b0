/*
 * Reloads the guide page after a load error, using the web view and URL fixed when the listener is
 * created.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.webkit.WebView;

class GuideFunctionRetryClickListener implements View.OnClickListener {

    final GuideFunctionActivity activity;
    final WebView webView;
    final String url;

    GuideFunctionRetryClickListener(GuideFunctionActivity activity,
                                    WebView webView,
                                    String url) {
        this.activity = activity;
        this.webView = webView;
        this.url = url;
    }

    @Override
    public void onClick(View view) {
        // finished must be cleared before loading. Otherwise onPageFinished in
        // GuideFunctionWebViewClient would keep showing the error text even after a good load.
        activity.finished = false;
        webView.loadUrl(url);
    }
}
