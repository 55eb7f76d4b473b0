/*
 * Shows the page whose URL arrives in the intent extra "webview_url" in a WebView with JavaScript
 * on, zoom controls off and caching disabled and cleared. If any step of setup throws, the
 * activity finishes. finish drops the WebView reference. clearWebViewCache, together with the
 * recursive deleteFile, removes entries whose names contain webview from the cache and databases
 * directories beside the app's files directory.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.brinotro.octopusime.R;

import java.io.File;

public class HelpWebViewActivity extends BaseActivity {

    private WebView webView;

    private String url;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            setContentView(R.layout.activity_help_webview);
            setupActionBar();
            this.url = getIntent().getStringExtra("webview_url");
            initWebView();
        } catch (Throwable error) {
            error.printStackTrace();
            finish();
        }
    }

    private void initWebView() {
        try {
            webView = (WebView) findViewById(R.id.webview);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.getSettings().setUseWideViewPort(false);
            webView.getSettings().setDatabaseEnabled(false);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setBuiltInZoomControls(false);
            webView.getSettings().setAppCacheEnabled(false);
            // Passing true also removes the disk cache files, not only the in-memory cache.
            webView.clearCache(true);
            if (webView != null) {
                webView.setWebViewClient(new HelpWebViewClient(this));
                loadUrl();
            }
        } catch (Throwable error) {
            error.printStackTrace();
            finish();
        }
    }

    private void loadUrl() {
        webView.loadUrl(url);
    }

    @Override
    public void finish() {
        webView = null;
        super.finish();
    }

    private void clearWebViewCache() {
        String ccPath = getApplicationContext().getFilesDir().getAbsolutePath();
        if (ccPath != null) {
            // The files directory path ends in the five characters files, so cutting them leaves
            // the parent path with its trailing separator, to which cache and databases are
            // appended.
            ccPath = ccPath.substring(0, ccPath.length() - 5);// 去掉files
        }
        File f = new File(ccPath + "cache");
        if (f.exists()) {
            File[] fArray = f.listFiles();
            for (int i = 0; i < fArray.length; i++) {
                // Only entries whose names contain webview are removed, so the app's other cached
                // data is left in place.
                if (fArray[i].exists() && (fArray[i].getName().contains("webview")))
                    deleteFile(fArray[i]);
            }
        }
        File webViewFile = new File(ccPath + "databases");
        if (webViewFile.exists()) {
            File[] fileArray = webViewFile.listFiles();
            for (int i = 0; i < fileArray.length; i++) {
                if (fileArray[i].exists() && (fileArray[i].getName().contains("webview"))) {
                    deleteFile(fileArray[i]);
                }
            }
        }
    }

    // 删除指定File, 递归删除.
    private void deleteFile(File f) {
        // Children are deleted first because File.delete fails on a directory that is not empty.
        if (f.exists()) {
            if (f.isFile())
                f.delete();
            else if (f.isDirectory()) {
                File files[] = f.listFiles();
                for (int i = 0; i < files.length; i++) {
                    this.deleteFile(files[i]);
                }
            }
            f.delete();
        }
    }
}
