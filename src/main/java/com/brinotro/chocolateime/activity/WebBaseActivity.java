/*
 * Base for screens that show one web page. onCreate shows or hides the action bar according to
 * shouldShowProgress, binds the error layout, reload button and info text, and sets up the WebView
 * with JavaScript on and a WebPageClient. Subclasses give the address through getUrl, and loadPage
 * loads it and opens a cancellable loading dialog. The reload button clears both flags and loads
 * again, and the Back key always finishes the activity.
 */
package com.brinotro.chocolateime.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.CustomDialog;
import com.brinotro.octopusime.R;

public abstract class WebBaseActivity extends BaseActivity implements View.OnClickListener {

    protected WebView webView;

    LinearLayout errorLayout;

    private Button reloadButton;

    TextView infoText;

    CustomDialog loadingDialog = null;

    /**
     * The reload click clears both flags before the page loads again. loadRequested is public, so
     * code outside this class can read or set it.
     */
    boolean reloadPending = false;

    public boolean loadRequested = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.webview);

        boolean useProgress = shouldShowProgress();

        if (useProgress) {
            setupActionBarWithLogo(true);
        } else {
            hideActionBar();
        }

        initViews();
    }

    private void initViews() {
        errorLayout = (LinearLayout)findViewById(R.id.layout_web_error);
        reloadButton = (Button)findViewById(R.id.btn_reload);
        reloadButton.setOnClickListener(this);
        infoText = (TextView)findViewById(R.id.txt_web_info);
        setupWebView();
    }

    private void setupWebView() {
        webView = (WebView)findViewById(R.id.webview_content);
        webView.setPadding(0, 0, 0, 0);
        // The page starts at 39 percent zoom, with inside-overlay scrollbars that take no layout
        // space.
        webView.setInitialScale(39);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);

        if (webView != null) {
            webView.setWebViewClient(new WebPageClient(this));
            // When shouldClearHistory returns true, which is the default, the page loads at once
            // during onCreate. Otherwise nothing loads until loadPage is called, for example by
            // the reload button.
            final boolean shouldClear = shouldClearHistory();
            if (shouldClear) {
                loadPage();
            }
        }

    }

    @Override
    public void onClick(View v) {
        // In this class only the reload button uses this listener, so a click restarts the load
        // with both flags reset.
        reloadPending = false;
        loadRequested = false;
        loadPage();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean ret = false;
        // Back finishes the activity instead of stepping back through the WebView history; other
        // keys get the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }

        return ret;
    }

    /**
     * Hooks that subclasses can override; both return true by default.
     */
    protected boolean shouldShowProgress() {
        return true;
    }

    protected boolean shouldClearHistory() {
        return true;
    }

    /**
     * Each call opens a new loading dialog and replaces loadingDialog. That dialog's Cancel button
     * goes to WebLoadCancelListener.
     */
    public void loadPage() {
        webView.loadUrl(getUrl());
        showLoadingDialog();
        webView.reload();
    }

    private void showLoadingDialog() {
        LayoutInflater inflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.circle_progress, null);
        final Context context = getParent();
        loadingDialog = new CustomDialog(context);
        loadingDialog.setTitle(R.string.web_loading);
        loadingDialog.setContentView(layout);
        loadingDialog.setNegativeButton(android.R.string.cancel, new WebLoadCancelListener(this));
        loadingDialog.show();
    }

    /**
     * Address loaded by loadPage. It is fetched again on every load, so it may change between
     * loads.
     */
    protected abstract String getUrl();

}
