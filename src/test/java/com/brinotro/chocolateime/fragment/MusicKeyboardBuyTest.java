/*
 * Drives the music tab of the sound selection screen against a local AppServer. setUp clears the
 * account and the music folder, opens the screen on the music tab, and waits until the list holds
 * the tested row. The tests tap that row with real touch events, answer the dialogs that
 * ServerJobs finds, and check the resource's state, the account's points and the chosen music
 * setting. The first test walks through buy, download and choose, and each tap relies on the state
 * the previous one left. The second makes the server fail the buy request once and checks that
 * nothing changed.
 */
package com.brinotro.chocolateime.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.account.MusicResource;
import com.brinotro.chocolateime.account.Resource;
import com.brinotro.chocolateime.activity.SoundSelectActivity2;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;

import appserver.AppServer;

/** A music keyboard bought with points on the music list, then downloaded and chosen. */
@RunWith(RobolectricTestRunner.class)
public class MusicKeyboardBuyTest {
  private AppServer server;
  private SoundListFragment fragment;

  @Before
  public void setUp() throws Exception {
    ServerJobs.setAndroidId();
    ServerJobs.setFreeStorage();
    // Deleting the account gives each test a fresh one, whose total score the tests expect to be
    // 100 at the start.
    Account.deleteAccount();
    server = AppServer.start();
    // What an earlier test left in the music folder (downloads, the list's cache): the folder is
    // fixed when MusicResource loads.
    File[] left = new File((String) ReflectionHelpers.getStaticField(MusicResource.class, "RESOURCE_DIR")).listFiles();
    // listFiles returns null when the folder does not exist yet, hence the null check in the loop
    // condition.
    for (int i = 0; left != null && i < left.length; i++)
      left[i].delete();
    // As the sound settings open the music list.
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), SoundSelectActivity2.class)
        .putExtra(SoundSelectActivity2.SLIDING_TAB_LAYOUT_KEY, false)
        .putExtra(SoundSelectActivity2.SOUND_TYPE_KEY, SoundSelectActivity2.TAB_MUSIC);
    // setup() takes the activity through create, start and resume, so its fragment exists right
    // after this line.
    SoundSelectActivity2 activity = Robolectric.buildActivity(SoundSelectActivity2.class, intent).setup().get();
    // The cast expects the music list to be the screen's first fragment.
    fragment = (SoundListFragment) activity.getSupportFragmentManager().getFragments().get(0);
    // The list loads from the server in the background, and row returns -1 until the named entry
    // is in the adapter.
    ServerJobs.await("the music list", () -> row("欢乐颂") >= 0);
  }

  @After
  public void tearDown() {
    ServerJobs.closeDialogs();
    server.stop();
  }

  /**
   * Linear search by exact name: returns the first matching adapter position, or -1 when no item
   * matches.
   */
  private int row(String name) {
    for (int i = 0; i < fragment.adapter.getCount(); i++)
      if (name.equals(fragment.adapter.getItem(i).getName()))
        return i;
    return -1;
  }

  /** A finger taps the row, as the list's gesture detector sees it. */
  private void tap(String name) {
    ListView list = fragment.listView;
    // getChildAt counts only the children on screen, so the adapter position is shifted by the
    // first visible position; the row must be visible or child is null.
    View child = list.getChildAt(row(name) - list.getFirstVisiblePosition());
    float x = child.getLeft() + child.getWidth() / 2f, y = child.getTop() + child.getHeight() / 2f;
    long now = SystemClock.uptimeMillis();
    list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    // The up comes 50 ms after the down at the same point, which the list's gesture detector sees
    // as one short tap.
    list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    // Advancing the paused main looper by 500 ms runs what the tap posted, including messages
    // delayed within that time.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
  }

  @Test
  public void aMusicKeyboardIsBoughtWithPointsDownloadedAndChosen() throws Exception {
    Resource ode = fragment.adapter.getItem(row("欢乐颂"));
    // Preconditions: the row starts unbought and the fresh account holds 100 points.
    assertTrue(ode.needBuy());
    assertEquals(100, Account.getInstance().getTotalScore());

    tap("欢乐颂");
    assertTrue(ServerJobs.dialogText().contains("欢乐颂"));
    // Confirming starts the purchase request in the background, hence the wait for the result
    // dialog's text.
    ServerJobs.clickDialogButton(R.id.positiveButton);
    ServerJobs.await("the purchase", () -> ServerJobs.dialogText().contains("成功"));
    // Closing the result dialog; by now the same resource object reports that it no longer needs
    // buying.
    ServerJobs.clickDialogButton(R.id.negativeButton);
    assertFalse(ode.needBuy());

    // Once bought, a tap starts the download instead of the purchase dialog, and a further tap
    // after it finishes selects the music.
    tap("欢乐颂");
    ServerJobs.await("the download", ode::isAvailable);
    tap("欢乐颂");
    assertTrue(ode.isSelected());
    // Choosing stores the resource's id as the music signature in the settings.
    assertEquals(ode.getId(), AppSettings.getMusicSignature());
  }

  @Test
  public void aFailedPurchaseAsksToTryAgainAndKeepsThePoints() throws Exception {
    // Only the next request to the buy path fails with HTTP 500.
    server.failNext("shop.example/a/buy", 500);
    tap("欢乐颂");
    ServerJobs.clickDialogButton(R.id.positiveButton);
    // The failure shows as a toast, not a dialog, so the test waits until any toast has appeared.
    ServerJobs.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.buy_dialog_alert_failed_retry),
        ShadowToast.getTextOfLatestToast());
    // The item is looked up afresh and still needs buying, and the score stays at 100.
    assertTrue(fragment.adapter.getItem(row("欢乐颂")).needBuy());
    assertEquals(100, Account.getInstance().getTotalScore());
  }
}
