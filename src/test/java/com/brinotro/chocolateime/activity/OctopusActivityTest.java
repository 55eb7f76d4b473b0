package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;

import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class OctopusActivityTest {
    private AppServer server;

    @Before
    public void setUp() throws Exception {
        server = ShopScreens.startServer();
    }

    @After
    public void tearDown() throws Exception {
        ShopScreens.stopServer(server);
    }

    @Test
    public void theHubsPointsRowRegistersANewUserWhoseGridOpensTheirPoints() throws Exception {
        PointsLotteryTabActivity points = ShopScreens.openTab(0);
        ShopScreens.await(() -> points.findViewById(R.id.text_user_score) != null);
        // The new user's award in stubs/appserver/data/shop.json.
        assertEquals("100", ShopScreens.text(points, R.id.text_user_score));
    }
}
