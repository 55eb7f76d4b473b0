/*
 * Cancels a page load from the loading dialog: sets loadRequested, closes the dialog, stops the
 * WebView and shows the error layout instead. With loadRequested set, WebPageClient.onPageFinished
 * only hides infoText and does not bring the WebView back.
 */
package com.brinotro.chocolateime.activity;

import android.content.DialogInterface;
import android.view.View;

    class WebLoadCancelListener implements DialogInterface.OnClickListener {

        final WebBaseActivity activity;

        WebLoadCancelListener(WebBaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            activity.loadRequested = true;
            activity.loadingDialog.dismiss();
            activity.webView.stopLoading();
            activity.webView.setVisibility(View.GONE);
            activity.errorLayout.setVisibility(View.VISIBLE);
        }
    }
