package com.brinotro.chocolateime.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.brinotro.chocolateime.util.NetworkState;

/**
 * Keeps all guide page navigation inside one web view and swaps it with an error text view. The
 * choice depends on connectivity and on the activity's finished flag. onReceivedError sets that
 * flag, and the retry listener clears it.
 */
class GuideFunctionWebViewClient extends WebViewClient {

    final GuideFunctionActivity activity;
    final WebView webView;
    final TextView errorView;

    GuideFunctionWebViewClient(GuideFunctionActivity activity,
                               WebView webView,
                               TextView errorView) {
        this.activity = activity;
        this.webView = webView;
        this.errorView = errorView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Navigation goes ahead only when the device reports a connection.
        boolean connected = NetworkState.isConnected();
        if (connected) {
            webView.setVisibility(View.VISIBLE);
            webView.loadUrl(url);
        }
        // Always returning true stops the WebView from loading the URL on its own. When offline,
        // the tap does nothing.
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // finished is set in onReceivedError. When it is true, the page failed, so the error text
        // stays visible even after the page finishes loading.
        if (!activity.finished) {
            webView.setVisibility(View.VISIBLE);
            errorView.setVisibility(View.GONE);
        } else {
            webView.setVisibility(View.GONE);
            errorView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // The flag is set here, before onPageFinished runs, so that callback can tell a failed
        // page from a good one.
        activity.finished = true;
        webView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
    }
}
