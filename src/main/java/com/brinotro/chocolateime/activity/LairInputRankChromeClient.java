/*
 * Web chrome client for the rank web view; its title override only calls the default behavior, so
 * received titles change nothing here.
 */
package com.brinotro.chocolateime.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

class LairInputRankChromeClient extends WebChromeClient {
    final LairInputRankActivity activity;

    LairInputRankChromeClient(LairInputRankActivity activity) {
        this.activity = activity;
    }

    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
    }
}
