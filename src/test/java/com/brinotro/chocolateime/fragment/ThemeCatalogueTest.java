/*
 * Opens the theme screen on its online tab while the server fails the product request once, and
 * checks that the empty view becomes a retry prompt. Clicking the prompt loads the catalogue, and
 * the test waits until a named theme appears in the window. The failure is set up before the
 * activity is built, because the catalogue request starts during setup.
 */
package com.brinotro.chocolateime.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.ThemeSelectionActivity;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import appserver.AppServer;

/**
 * The online themes' catalogue when the server fails: the tab offers a retry, which loads it. (A
 * theme downloaded and applied from it: ThemeScreensTest.)
 */
@RunWith(RobolectricTestRunner.class)
public class ThemeCatalogueTest {
  private AppServer server;

  @Before
  public void setUp() throws Exception {
    ServerJobs.setAndroidId();
    Account.deleteAccount();
    server = AppServer.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  @Test
  public void aFailedCatalogueOffersARetryThatLoadsIt() throws Exception {
    server.failNext("shop.example/a/product", 500);
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeSelectionActivity.class)
        .putExtra(ThemeSelectionActivity.SAVED_TAB_EXTRA, ThemeSelectionActivity.TAB_ONLINE);
    ThemeSelectionActivity activity = Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup().get();
    View failed = activity.findViewById(R.id.theme_empty_view);
    // The request runs in the background, so the test waits for the view to be shown instead of
    // checking it at once.
    ServerJobs.await("the failure", failed::isShown);
    assertEquals("加载失败，点击重试", ((TextView) failed).getText().toString());

    // The retry's request is answered normally, because failNext only affects the one request that
    // follows it.
    failed.performClick();
    ServerJobs.await("the online themes",
        () -> ServerJobs.findText(activity.getWindow().getDecorView(), "简约") != null);
    // Once the themes are loaded, the empty view is hidden again.
    assertFalse(failed.isShown());
  }
}
