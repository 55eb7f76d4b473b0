/*
 * Tracks page loads for WebBaseActivity, closing the loading dialog when a page finishes and
 * replacing the page with the error layout when loading fails; loadRequested and reloadPending
 * decide what onPageFinished shows.
 */
package com.brinotro.chocolateime.activity;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

    class WebPageClient extends WebViewClient {

        final WebBaseActivity activity;

        WebPageClient(WebBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (activity.loadingDialog != null && activity.loadingDialog.isShowing()) {
                activity.loadingDialog.dismiss();
            }

            // After a cancel only infoText is hidden; after an error reloadPending stays set, so
            // the error layout remains; otherwise the page is shown.
            if (activity.loadRequested) {
                activity.infoText.setVisibility(View.GONE);
            } else if (!activity.reloadPending) {
                activity.webView.setVisibility(View.VISIBLE);
                activity.errorLayout.setVisibility(View.GONE);
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Set before the view is hidden so the onPageFinished call that WebView makes after a
            // failed load leaves the error layout in place.
            activity.reloadPending = true;
            activity.webView.setVisibility(View.GONE);
            UiUtils.showToastBottom(
                activity.getParent(),
                activity.getString(R.string.network_connect_error),
                Toast.LENGTH_SHORT);
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
    }
