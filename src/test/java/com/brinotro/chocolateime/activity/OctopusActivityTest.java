/*
 * Opens the points tab at index 0 against the stub shop server and checks that the score row shows
 * the new user's 100 once it has appeared.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;

import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OctopusActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();

    @Test
    public void theHubsPointsRowRegistersANewUserWhoseGridOpensTheirPoints() throws Exception {
        PointsLotteryTabActivity points = ShopScreens.openTab(0);
        // The score view exists only after the tab has loaded, so the test waits for it first.
        ShopScreens.await(() -> points.findViewById(R.id.text_user_score) != null);
        // The new user's award in stubs/appserver/data/shop.json.
        assertEquals("100", ShopScreens.text(points, R.id.text_user_score));
    }
}
