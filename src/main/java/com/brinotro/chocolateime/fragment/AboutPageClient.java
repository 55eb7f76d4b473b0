/*
 * Tracks page loads in the about screen's web view and keeps the owning fragment's timeout timer
 * and views in step with them. Each page start cancels the fragment's old timer and replaces it
 * with a new one that runs a timeout task after 10000 ms. A finished page dismisses the loading
 * dialog, adjusts which views are visible and cancels that timer. A load error is handed to the
 * fragment's network-error display.
 */
package com.brinotro.chocolateime.fragment;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Timer;

class AboutPageClient extends WebViewClient {
	final AboutOctopusFragment fragment;
	AboutPageClient(AboutOctopusFragment parent) {
		fragment = parent;
	}
     
	@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
		// The progress read at page start goes to the timeout task together with this client.
		int progress = view.getProgress();
		if (fragment.timer != null) {
			fragment.timer.cancel();
		}
		fragment.timer = new Timer();
		fragment.timeoutTask = new AboutPageTimeoutTask(this, progress);
		fragment.timer.schedule(fragment.timeoutTask, 10000L);
	}
	
	@Override
		public void onPageFinished(WebView view, String url) {
		if(fragment.loadingDialog != null && fragment.loadingDialog.isShowing()){
			fragment.loadingDialog.dismiss();
		}
		
		if (fragment.reloading && fragment.infoText != null) {
			fragment.infoText.setVisibility(View.GONE);
		} else if (!fragment.loadFailed && fragment.webView != null && fragment.errorLayout != null) {
			fragment.webView.setVisibility(View.VISIBLE);
			fragment.errorLayout.setVisibility(View.GONE);
		}
		fragment.timer.cancel();
		fragment.timer.purge();
	}
	
	@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
		fragment.showNetworkError();
	}
}
