/*
 * Chrome client for the points web view whose title callback only calls WebChromeClient's default,
 * so the received page title is not used here.
 */
package com.brinotro.chocolateime.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class PointsWebChromeClient extends WebChromeClient {

    final PointsWebviewActivity activity;

    PointsWebChromeClient(PointsWebviewActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
