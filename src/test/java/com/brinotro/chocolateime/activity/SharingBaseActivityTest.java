/*
 * Checks the share board that EarnPointsActivity, a SharingBaseActivity screen, shows from
 * shareContentWithType. setUp installs an account, opens the activity, shows the board and keeps
 * the application's latest popup window as the board. Each test then either picks a platform or
 * presses back.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.octopusime.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Sharing from a SharingBaseActivity screen through the share board. */
@RunWith(RobolectricTestRunner.class)
public class SharingBaseActivityTest {
  private EarnPointsActivity activity;
  private PopupWindow board;

  @Before
  public void setUp() {
    ChocolateIME.appContext = RuntimeEnvironment.getApplication();
    // The account instance is set before the activity is built.
    Account.setInstance(Account.getOrCreate("u100001", "", "abc123", "device"));
    activity = Robolectric.buildActivity(EarnPointsActivity.class).setup().get();
    activity.shareContentWithType("Title", "Text", R.drawable.common_share_image, "http://share.example/x");
    // The board is found as the application's latest popup window, so no other popup may open
    // between shareContentWithType and this line.
    board = shadowOf(activity.getApplication()).getLatestPopupWindow();
    assertTrue(board.isShowing());
  }

  @Test
  public void pickingAPlatformSharesTheContentAndClosesTheBoard() {
    GridView targets = (GridView) board.getContentView().findViewById(R.id.octopus_shareboard_grid);
    // The grid is not laid out, so its first item view is built through the adapter and clicked
    // directly.
    targets.getAdapter().getView(0, null, targets).performClick();

    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    // The shared text joins title, text and link with newlines: "Title", "Text" and the URL give
    // three lines.
    assertEquals("Title\nText\nhttp://share.example/x", send.getStringExtra(Intent.EXTRA_TEXT));
    assertFalse(board.isShowing());
    assertTrue(activity.shareItemClicked);
  }

  @Test
  public void backClosesTheBoardBeforeTheScreen() {
    // With the board open, back only dismisses it. The activity keeps running, and no share item
    // counts as clicked.
    activity.onBackPressed();
    assertFalse(board.isShowing());
    assertFalse(activity.shareItemClicked);
    assertFalse(activity.isFinishing());
  }
}
