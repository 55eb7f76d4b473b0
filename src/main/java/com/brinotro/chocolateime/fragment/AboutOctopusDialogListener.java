/*
 * Dialog click handler that abandons the About page load: it marks the load as failed, closes the
 * loading dialog, stops and hides the web view and shows the error layout.
 */
package com.brinotro.chocolateime.fragment;

import android.content.DialogInterface;
import android.view.View;

class AboutOctopusDialogListener implements DialogInterface.OnClickListener {
    final AboutOctopusFragment fragment;

    AboutOctopusDialogListener(AboutOctopusFragment f) {
        fragment = f;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.loadFailed = true;
        fragment.loadingDialog.dismiss();
        // Views are bound from rootView first so that webView is set before the calls below use
        // it.
        if (fragment.webView == null) {
            fragment.bindViews(fragment.rootView);
        }
        fragment.webView.stopLoading();
        fragment.webView.setVisibility(View.GONE);
        fragment.errorLayout.setVisibility(View.VISIBLE);
    }
}
