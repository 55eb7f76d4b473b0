/*
 * Each test first reaches the earn-points grid from the points tab. Signing in through the grid's
 * second cell must mark the row, show the toast and raise the score. Inviting through its fourth
 * cell opens a share board, and the first share target must send text ending in the user's
 * invitation link.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Earning points: signing in and inviting a friend from the earn-points grid. */
@RunWith(RobolectricTestRunner.class)
public class EarnPointsActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();
    private EarnPointsActivity earn;
    private GridView grid;

    /**
     * The points tab fills its views later, so its earn-points button is awaited before it is
     * clicked.
     */
    @Before
    public void setUp() throws Exception {
        PointsLotteryTabActivity points = ShopScreens.openTab(0);
        ShopScreens.await(() -> points.findViewById(R.id.earn_points) != null);
        points.findViewById(R.id.earn_points).performClick();
        earn = ShopScreens.next(points, EarnPointsActivity.class);
        grid = (GridView) earn.findViewById(R.id.gridview_earn_points);
    }

    @Test
    public void signingInMarksTheRowAndAddsThePoints() throws Exception {
        grid.performItemClick(null, 1, 1);
        // Sign-in completes later, so the test waits until row 1's title reads as signed in.
        ShopScreens.await(() -> earn.getString(R.string.points_has_sign_in).equals(earn.adapter.getItemAt(1).title));
        assertEquals(earn.getString(R.string.points_sign_in_succeed, 10), ShopScreens.latestToast());
        // 100 starting points plus the 10 that the toast reports gives 110.
        assertEquals(110, Account.getInstance().getTotalScore());
    }

    @Test
    public void invitingSharesTheUsersInvitationLink() throws Exception {
        // Position 3 is the invite cell; its share board is a popup window that appears later, so
        // it is awaited.
        grid.performItemClick(null, 3, 3);
        ShopScreens.await(() -> shadowOf(earn.getApplication()).getLatestPopupWindow() != null);
        PopupWindow board = shadowOf(earn.getApplication()).getLatestPopupWindow();
        GridView targets = (GridView) board.getContentView().findViewById(R.id.octopus_shareboard_grid);
        // The first share target's view is built from the adapter and clicked directly.
        targets.getAdapter().getView(0, null, targets).performClick();

        // The started intent is a chooser, and the actual send intent is wrapped under
        // EXTRA_INTENT.
        Intent send = shadowOf(earn).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // Passing the text as the message shows the actual value if the check fails.
        assertTrue(text, text.endsWith("http://share.example/invite/" + Account.getInstance().getUid()));
    }
}
