/*
 * Keeps link navigation inside the points web view.
 */
package com.brinotro.chocolateime.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

class PointsWebViewClient extends WebViewClient {

    final PointsWebviewActivity activity;
    final WebView view;

    PointsWebViewClient(PointsWebviewActivity activity, WebView view) {
        this.activity = activity;
        this.view = view;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        // Every URL is loaded into the view stored at construction, and returning true stops the
        // system from handling the link itself.
        view.loadUrl(url);
        return true;
    }
}
