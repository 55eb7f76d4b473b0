/*
 * Shows the points rules page in a WebView under a fixed action bar title, with pinch zoom and
 * built-in zoom controls turned on. Page loading is observed through a chrome client and a view
 * client, each of which gets the activity. The view client also gets the WebView itself.
 */
package com.brinotro.chocolateime.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

import com.brinotro.octopusime.R;

public class PointsWebviewActivity extends BaseActivity {

    public static final String EXTRA_TITLE="points_title";
    public static final String POINTS_RULES_URL="http://shop.example/pointsrules.html";
    private TextView  titleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.points_define_layout);
        // The title is taken from a string resource, not from the intent.
        setupActionBarWithTitle(false, getString(R.string.points_rule));
        WebView webView = (WebView) findViewById(R.id.web_page);
        webView.loadUrl(POINTS_RULES_URL);
        webView.setWebChromeClient(new PointsWebChromeClient(this));
        webView.setWebViewClient(new PointsWebViewClient(this, webView));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
    }

}
