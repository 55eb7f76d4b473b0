package com.brinotro.chocolateime.activity;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Keeps the links of the help pages inside the screen's web view.
 */
class HelpWebViewClient extends WebViewClient {
    final HelpWebViewActivity activity;

    HelpWebViewClient(HelpWebViewActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
    }
}
