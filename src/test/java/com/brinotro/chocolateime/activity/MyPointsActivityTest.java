/*
 * Follows the points tab at index 0 to My Points and from there to the points details. It checks
 * the title, the total of 100, one award entry and the current score line. Each screen is reached
 * by clicking its row and building the activity that the click started, with waits wherever
 * content loads asynchronously.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;
import android.widget.TextView;

import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My points and, from there, the points details (LairPointsDetailActivity). */
@RunWith(RobolectricTestRunner.class)
public class MyPointsActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();

    @Test
    public void myPointsShowTheTotalAndTheirDetailsListEachAward() throws Exception {
        PointsLotteryTabActivity points = ShopScreens.openTab(0);
        // The my_points row is looked up only once it exists in the view tree.
        ShopScreens.await(() -> points.findViewById(R.id.my_points) != null);
        points.findViewById(R.id.my_points).performClick();
        MyPointsActivity mine = ShopScreens.next(points, MyPointsActivity.class);
        // The total's text view is searched inside my_total_points_layout rather than the whole
        // screen.
        TextView total = (TextView) mine.findViewById(R.id.my_total_points_layout).findViewById(R.id.my_points_text);
        assertEquals(mine.getString(R.string.points_my_points), ShopScreens.text(mine, R.id.actionbar_title_text));
        assertEquals("100", total.getText().toString());

        mine.findViewById(R.id.points_details).performClick();
        LairPointsDetailActivity details = ShopScreens.next(mine, LairPointsDetailActivity.class);
        ListView list = (ListView) details.findViewById(R.id.detail_listview);
        // The details list fills asynchronously; exactly one entry is expected for a new user.
        ShopScreens.await(() -> details.details.size() == 1);
        // Position getHeaderViewsCount() is the first data row, because a ListView with headers
        // counts them before the data rows.
        TextView message = (TextView) list.getAdapter().getView(list.getHeaderViewsCount(), null, list)
                .findViewById(R.id.point_detail_message);
        assertEquals("新用户奖励", message.getText().toString());
        // The current-score line formats the total as the long 100L.
        assertEquals(details.getString(R.string.lair_current_total_score, 100L), ShopScreens.text(details, R.id.current_score));
    }
}
