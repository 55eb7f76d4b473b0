/*
 * Shows a single web page in a WebView, with a loading dialog and an error panel that has a reload
 * button. The view lifecycle sets things up in order: onCreateView inflates the layout,
 * onViewCreated binds the views and marks the page ready, and onStart sets up the WebView and its
 * page client. A reload button click clears the failure flags and calls reload, which shows the
 * loading dialog and loads getUrl(). showNetworkError hides the WebView and shows a toast and the
 * error panel. onDestroyView and onDestroy stop and destroy the WebView, dismiss the dialog and
 * cancel the timer.
 */
package com.brinotro.chocolateime.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("ValidFragment")
public class AboutOctopusFragment extends Fragment implements View.OnClickListener {

    private static final int INITIAL_STATE = 0;

    protected WebView webView;
    /**
     * Lazily created by getInstance and held statically, so the same fragment object is reused
     * each time it is shown again.
     */
    private static AboutOctopusFragment instance = null;
    CustomDialog loadingDialog = null;
    private Button reloadButton;
    LinearLayout errorLayout;
    TextView infoText;
    View rootView;
    TimerTask timeoutTask;
    Timer timer;
    /**
     * Set by showNetworkError and cleared by onClick before each manual reload.
     */
    boolean loadFailed = false;
    public boolean reloading = false;
    /**
     * True only between onViewCreated and onDestroyView, so loadUrl ignores calls made while no
     * WebView is bound.
     */
    private boolean pageReady;

    Handler handler = new AboutOctopusHandler(this);

    /**
     * Synchronized so that two first calls racing each other still create only one instance.
     */
    public static synchronized AboutOctopusFragment getInstance() {
        if (instance == null) {
            instance = new AboutOctopusFragment();
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            rootView = inflater.inflate(R.layout.webview, container, false);
        // A WebView still held from an earlier view is destroyed here; onViewCreated then binds
        // the one in the new layout.
        if (webView != null) {
            webView.destroy();
        }
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        // Set only after bindViews, so a loadUrl that passes the pageReady check always finds
        // webView assigned.
        pageReady = true;
    }

    @Override
    public void onClick(View v) {
        // Only the reload button registers this listener, so any click means a retry; both flags
        // are reset before loading again.
        loadFailed = false;
        reloading = false;
        reload();
    }

    void bindViews(View v) {
        errorLayout = (LinearLayout) v.findViewById(R.id.layout_web_error);
        reloadButton = (Button) v.findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        infoText = (TextView) v.findViewById(R.id.txt_web_info);
        webView = (WebView) v.findViewById(R.id.webview_content);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, after onViewCreated has bound webView, so the settings and page
        // client are applied again each time the fragment starts.
        setupWebView();
    }

    @Override
    public void onResume() {
        // WebView.onResume and onPause exist only from API 11, so older platforms skip them.
        if (UiUtils.getSdkVersion() >= 11) {
            webView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (UiUtils.getSdkVersion() >= 11) {
            webView.onPause();
        }
    }

    private void setupWebView() {
        webView.setPadding(0, 0, 0, 0);
        webView.getSettings().setJavaScriptEnabled(true);
        if (webView != null) {
            webView.setWebViewClient(new AboutPageClient(this));
        }
    }

    /**
     * Hides the page and shows the error panel whose reload button leads back to onClick;
     * loadFailed records that the last load failed.
     */
    final void showNetworkError() {
        loadFailed = true;
        if (webView != null) {
            webView.setVisibility(View.GONE);
        }
        UiUtils.showToastBottom(ChocolateIME.appContext, getString(R.string.network_connect_error), Toast.LENGTH_SHORT);
        if (errorLayout != null) {
            errorLayout.setVisibility(View.VISIBLE);
        }
    }

    public void loadUrl(String topicUrl) {
        if (pageReady) {
            webView.loadUrl(topicUrl);
        }
    }

    /**
     * Builds and shows a new loading dialog on every call and overwrites loadingDialog, then loads
     * the URL from getUrl.
     */
    public void reload() {
        showLoadingDialog();
        String format = getUrl();
        webView.loadUrl(format);
    }

    /**
     * Protected so that a subclass can load a different page through the same reload path.
     */
    protected String getUrl() {
        return "http://ime.example/about.html";
    }

	/**
	 * Built on the application context rather than the activity; the cancel button's listener
	 * receives this fragment.
	 */
	private void showLoadingDialog() {
        LayoutInflater inflater = (LayoutInflater) ChocolateIME.appContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View customView = inflater.inflate(R.layout.circle_progress, null);
        loadingDialog = new CustomDialog(ChocolateIME.appContext);
        loadingDialog.setTitle(R.string.web_loading);
        loadingDialog.setContentView(customView);
        loadingDialog.setNegativeButton(android.R.string.cancel, new AboutOctopusDialogListener(this));
        loadingDialog.show();
	}

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        // Cleared first, so loadUrl calls made during teardown are ignored.
        pageReady = false;
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
        if (webView != null) {
            // Loading is stopped before destroy, and the field is nulled so that onDestroy and a
            // later onCreateView do not destroy the same WebView again.
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        rootView = null;
        errorLayout = null;
        infoText = null;
        reloadButton = null;
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Repeats the WebView teardown for the case where webView is still set when the fragment
        // itself is destroyed.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        loadingDialog = null;
        errorLayout = null;
		if (timer != null) {
			// Locks the timer while the pending timeout task is cancelled, then the timer is
			// cancelled and its cancelled tasks purged.
			synchronized (timer) {
				if (timeoutTask != null) {
					timeoutTask.cancel();
				}
				timer.cancel();
				timer.purge();
			}
		}
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Forces the user-visible hint to true before the state is saved.
        setUserVisibleHint(true);
        super.onSaveInstanceState(outState);
    }
}
