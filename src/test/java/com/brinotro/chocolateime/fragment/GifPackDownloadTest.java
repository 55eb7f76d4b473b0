/*
 * Opens the expression market against the fake server and waits for the GIF pack named "圆点" to be
 * listed. One test downloads and installs it, then checks its GIF files. The other makes the zip
 * download fail and checks that the row offers the download again.
 */
package com.brinotro.chocolateime.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.Button;

import com.brinotro.chocolateime.GifManager;
import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.ExpressionMarketActivity;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.net.URL;

import appserver.AppServer;

/** A GIF pack from the expression market's list is downloaded and installed among the user's GIFs. */
@RunWith(RobolectricTestRunner.class)
public class GifPackDownloadTest {
  private AppServer server;
  private ExpressionListFragment fragment;
  private GifList.GifItem pack;

  @Before
  public void setUp() throws Exception {
    // Gives the device an Android id and free storage, and removes any logged-in account, before
    // the market loads.
    ServerJobs.setAndroidId();
    ServerJobs.setFreeStorage();
    Account.deleteAccount();
    // GifManager outlives a test: packs an earlier test installed are removed first.
    for (int i = GifManager.getInstance().getGifList().size() - 1; i >= 0; i--)
      GifManager.getInstance().removeGifAt(i);
    server = AppServer.start();
    ExpressionMarketActivity activity = Robolectric.buildActivity(ExpressionMarketActivity.class).setup().get();
    // The market's first fragment is the list that shows the packs.
    fragment = (ExpressionListFragment) activity.getSupportFragmentManager().getFragments().get(0);
    ServerJobs.await("the GIF packs", () -> row() != null);
    // The first item loaded must be the pack the tests download.
    pack = fragment.adapter.items.get(0);
    assertEquals("圆点", pack.getTitle());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  /**
   * Finds the view showing the pack's title and climbs its parents to the one holding the download
   * area. It returns null if the title is not shown yet.
   */
  private View row() {
    View row = ServerJobs.findText(fragment.listView, "圆点");
    while (row != null && row.findViewById(R.id.gif_download_parent) == null)
      row = (View) row.getParent();
    return row;
  }

  private String button() {
    return ((Button) row().findViewById(R.id.expression_bt)).getText().toString();
  }

  @Test
  public void aGifPackIsDownloadedAndInstalled() throws Exception {
    row().findViewById(R.id.gif_download_parent).performClick();
    ServerJobs.await("the GIF pack", () -> button().equals("已下载"));
    assertTrue(GifManager.getInstance().containsGif("圆点"));
    // This pack lists two GIFs.
    assertEquals(2, pack.getTags().size());
    // A pack names its GIFs "<pack>_<file>"; the files are kept under the part after the "_".
    for (String gif : pack.getTags())
      assertTrue(gif, new File(StoragePaths.getGifPath(), gif.substring(gif.indexOf('_') + 1)).isFile());
  }

  @Test
  public void aFailedDownloadOffersTheDownloadAgain() throws Exception {
    String zipUrl = "http://" + pack.getZipUrl();
    URL url = new URL(zipUrl);
    // The server matches failures by host plus path, which here is the zip's address.
    server.failNext(url.getHost() + url.getPath(), 500);
    row().findViewById(R.id.gif_download_parent).performClick();
    // The download is active straight after the click, so the wait below sees the failure end it.
    assertTrue(DownloadManager.getInstance().isActive(zipUrl));
    ServerJobs.await("the failure", () -> !DownloadManager.getInstance().isActive(zipUrl));
    // Once the failure is handled, the row's button shows the download label again.
    ServerJobs.await("the row", () -> button().equals("下载"));
  }
}
