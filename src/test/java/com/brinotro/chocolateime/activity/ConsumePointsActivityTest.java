package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

@RunWith(RobolectricTestRunner.class)
public class ConsumePointsActivityTest {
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
    public void spendingPointsOnMusicOpensTheMusicKeyboards() throws Exception {
        PointsLotteryTabActivity points = ShopScreens.openTab(0);
        ShopScreens.await(() -> points.findViewById(R.id.consume_points) != null);
        points.findViewById(R.id.consume_points).performClick();
        ConsumePointsActivity consume = ShopScreens.next(points, ConsumePointsActivity.class);

        GridView grid = (GridView) consume.findViewById(R.id.gridview_earn_points);
        grid.performItemClick(null, 1, 1);
        SoundSelectActivity2 sounds = ShopScreens.next(consume, SoundSelectActivity2.class);
        assertEquals(SoundSelectActivity2.TAB_MUSIC, sounds.currentTab);
    }
}
