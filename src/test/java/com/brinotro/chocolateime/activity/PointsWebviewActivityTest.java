/*
 * Opens the points rules from the points tab. It checks that the rules screen loads
 * POINTS_RULES_URL into its WebView under the rules title, and that its WebViewClient handles link
 * navigation itself.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PointsWebviewActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();

    @Test
    public void thePointsRulesOpenInTheScreensOwnWebView() throws Exception {
        PointsLotteryTabActivity points = ShopScreens.openTab(0);
        // The rules row appears asynchronously, hence the wait before clicking it.
        ShopScreens.await(() -> points.findViewById(R.id.points_rule) != null);
        points.findViewById(R.id.points_rule).performClick();
        PointsWebviewActivity rules = ShopScreens.next(points, PointsWebviewActivity.class);

        WebView page = (WebView) rules.findViewById(R.id.web_page);
        assertEquals(PointsWebviewActivity.POINTS_RULES_URL, shadowOf(page).getLastLoadedUrl());
        assertEquals(rules.getString(R.string.points_rule), ShopScreens.text(rules, R.id.actionbar_title_text));
        // A link on the page opens in the same view.
        assertTrue(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, "http://shop.example/faq.html"));
        // shouldOverrideUrlLoading returning true means the WebView does not follow the link on
        // its own. The last loaded URL changing to the link therefore shows the client loaded it
        // into the same view.
        assertEquals("http://shop.example/faq.html", shadowOf(page).getLastLoadedUrl());
    }
}
