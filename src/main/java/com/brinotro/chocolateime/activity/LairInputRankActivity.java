/*
 * Shows the user's input statistics in a WebView. onCreate loads a count page whose URL carries
 * the account uid and today's counters from InputCounter. updateVisibility swaps between the web
 * content and an empty view depending on connectivity. The showDetails flag decides whether the
 * bottom rank bar and share view appear; tap handling goes to listener classes built with this
 * activity. onBackPressed restores the details state and reloads the count page before a later
 * press leaves. requestRankData sends a SpeedRequest through ProtocolRunner when online.
 */
package com.brinotro.chocolateime.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.net.request.SpeedRequest;
import com.brinotro.chocolateime.net.task.ProtocolRunner;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.InputCounter;
import com.brinotro.octopusime.R;

public class LairInputRankActivity extends SharingBaseActivity {
    private static final long REFRESH_INTERVAL_MS = 60000L;
    public static final String BASE_URL;
    public static final String RANK_URL;
    private TextView emptyView;
    LinearLayout bottomRankLayout;
    boolean showDetails;
    WebView webView;
    Resources resources;
    View shareView;
    
    
    static {
        // The host is read once when the class loads, so both URLs stay fixed for the life of the
        // process even if the stored host changes later.
        String baseUrl = AppSettings.getEngineeringLairHost();
        BASE_URL = baseUrl;
        RANK_URL = baseUrl + "/statistics/rank.html";
    }
    
    public LairInputRankActivity() {
        // The screen starts in the details state.
        this.showDetails = true;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lair_input_rank);
        resources = getResources();
        bottomRankLayout = (LinearLayout) findViewById(R.id.bottom_input_rank);
        setupActionBarWithTitle(false, resources.getString(R.string.point_octopus_count));
        webView = (WebView) findViewById(R.id.web_page_lair_input_rank);
        shareView = (View) findViewById(R.id.web_page_lair_input_share);
        emptyView = (TextView) findViewById(R.id.points_empty_view);
        // When offline, no page is loaded at creation, and updateVisibility in onResume then shows
        // only the empty view.
        if (NetworkState.isConnected()) 
            webView.loadUrl(buildCountUrl());
        webView.setWebChromeClient(new LairInputRankChromeClient(this));
        webView.setWebViewClient(new LairInputRankWebViewClient(this));
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setJavaScriptEnabled(true);
        bottomRankLayout.setOnClickListener(new LairInputRankToggleListener(this));
        shareView.setOnClickListener(new LairInputRankActionListener(this));
        emptyView.setOnClickListener(new LairInputRankReloadListener(this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateVisibility();
    }
    
    final String buildCountUrl() {
        String url = BASE_URL + "/statistics/count.html?";
        url += "uid=" + Account.getInstance().getUid() + "&";
        InputCounter.InputRecord record = InputCounter.getToday();
        url += "count=" + record.count + "&";
        // Speeds are multiplied by 60000 and truncated by the int cast; for example, a speed of
        // 0.00251 gives 150.6 and is sent as 150.
        url += "speed=" + (int)(record.speed * REFRESH_INTERVAL_MS) + "&";
        // maxspeed sends the int-cast return value of updateMaxSpeed, which is called with the
        // scaled max speed, rather than the scaled value itself.
        url += "maxspeed=" + (int)(InputCounter.updateMaxSpeed(record.maxSpeed * REFRESH_INTERVAL_MS));
        return url;
    }
    
    final void requestRankData() {
        // Does nothing in offline mode or without a connection; the callback is given the request
        // object as well.
        if (!LatinIME.isOfflineMode() && NetworkState.isConnected()) {
            SpeedRequest request = SpeedRequest.createQueryPercent();
            ProtocolRunner.start(request, new LairInputRankShareCallback(this, request));
        }
    }
    
    final void updateVisibility() {
        // Without a connection, everything except the empty view is hidden, whatever showDetails
        // holds.
        if (!NetworkState.isConnected()) {
            bottomRankLayout.setVisibility(View.GONE);
            webView.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
        else {
            emptyView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            if (showDetails) {
                bottomRankLayout.setVisibility(View.VISIBLE);
                shareView.setVisibility(View.VISIBLE);
            }
            else {
                bottomRankLayout.setVisibility(View.GONE);
                shareView.setVisibility(View.GONE);
            }
            
        }
    }
    
    @Override
    public void onBackPressed() {
        // Back first leaves the hidden-details state instead of closing: showDetails turns true
        // and the count page reloads. The bar and share view are hidden again right after
        // updateVisibility showed them, and they reappear on the next updateVisibility call, such
        // as on resume. A second back closes the screen.
        if (!showDetails) {
            showDetails = !showDetails;
            updateVisibility();
            if (NetworkState.isConnected() && webView != null)
                webView.loadUrl(buildCountUrl());
            bottomRankLayout.setVisibility(View.GONE);
            shareView.setVisibility(View.GONE);
            setupActionBarWithTitle(false, resources.getString(R.string.point_octopus_count));
        }
        else {
            super.onBackPressed();
        }
    }

    
    
}
