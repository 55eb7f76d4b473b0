/*
 * Walks the shop screens from the points tab to the music keyboards: the points tab's
 * consume-points button opens the spending grid, and that grid's second cell opens the sound
 * chooser on its music tab.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConsumePointsActivityTest {
    /**
     * As a JUnit rule, the shop server is set up before and torn down after each test.
     */
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();

    @Test
    public void spendingPointsOnMusicOpensTheMusicKeyboards() throws Exception {
        PointsLotteryTabActivity points = ShopScreens.openTab(0);
        // The tab's views appear later, so the button is awaited first; clicking at once could hit
        // null.
        ShopScreens.await(() -> points.findViewById(R.id.consume_points) != null);
        points.findViewById(R.id.consume_points).performClick();
        ConsumePointsActivity consume = ShopScreens.next(points, ConsumePointsActivity.class);

        GridView grid = (GridView) consume.findViewById(R.id.gridview_earn_points);
        // Clicks position 1, the grid's second cell, with no row view.
        grid.performItemClick(null, 1, 1);
        SoundSelectActivity2 sounds = ShopScreens.next(consume, SoundSelectActivity2.class);
        assertEquals(SoundSelectActivity2.TAB_MUSIC, sounds.currentTab);
    }
}
