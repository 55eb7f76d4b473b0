/*
 * Checks the typing-count rank screen opened from the shop grid. Its web page must load the count
 * URL carrying the account's uid. Sharing goes through a popup share board, and its first target
 * starts an activity whose EXTRA_INTENT wraps the send intent with the share text. The
 * ShopScreens.Server rule supplies the stub shop server the test runs against.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.account.Account;
import com.brinotro.octopusime.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LairInputRankActivityTest {
    @Rule
    public final ShopScreens.Server shop = new ShopScreens.Server();

    @Test
    public void theTypingCountOpensFromTheGridAndSharesTheUsersRank() throws Exception {
        // Grid index 2 is the third item, since indices count from zero.
        LairInputRankActivity rank = ShopScreens.next(ShopScreens.openGridItem(2), LairInputRankActivity.class);
        WebView page = (WebView) rank.findViewById(R.id.web_page_lair_input_rank);
        String url = shadowOf(page).getLastLoadedUrl();
        // Only the prefix is compared because the count value after count= is not fixed here. The
        // URL is also the assertion message, so a failure shows what was actually loaded.
        assertTrue(url, url.startsWith(LairInputRankActivity.BASE_URL + "/statistics/count.html?uid="
                + Account.getInstance().getUid() + "&count="));

        rank.findViewById(R.id.web_page_lair_input_share).performClick();
        // The share board shows up asynchronously, so the test waits for a popup window before
        // reading it.
        ShopScreens.await(() -> shadowOf(rank.getApplication()).getLatestPopupWindow() != null);
        PopupWindow board = shadowOf(rank.getApplication()).getLatestPopupWindow();
        GridView targets = (GridView) board.getContentView().findViewById(R.id.octopus_shareboard_grid);
        // The first target's view is built through the adapter and clicked directly, which starts
        // the share.
        targets.getAdapter().getView(0, null, targets).performClick();
        Intent send = shadowOf(rank).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // No other typist has a speed on record, so the user is ahead of none of them.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith(rank.getString(R.string.point_octopus_rank_share_title, "0.0%")));
    }
}
