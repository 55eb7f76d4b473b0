package com.brinotro.chocolateime.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.activity.ThemeSelectionActivity;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import appserver.AppServer;

/** A free theme picked on the online tab is downloaded over Wi-Fi and installed as the keyboard's theme. */
@RunWith(RobolectricTestRunner.class)
public class ThemeDownloadTest {
  private AppServer server;
  private ThemeSelectionActivity activity;

  @Before
  public void setUp() throws Exception {
    ServerJobs.setAndroidId();
    ServerJobs.setFreeStorage();
    ServerJobs.setWifi();
    Account.deleteAccount();
    server = AppServer.start();
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void openOnlineTab() {
    Intent intent = new Intent(RuntimeEnvironment.getApplication(), ThemeSelectionActivity.class)
        .putExtra(ThemeSelectionActivity.SAVED_TAB_EXTRA, ThemeSelectionActivity.TAB_ONLINE);
    activity = Robolectric.buildActivity(ThemeSelectionActivity.class, intent).setup().get();
  }

  /** The row of themes under the category's title on the online tab. */
  private ViewGroup categoryThemes(String category) {
    View title = ServerJobs.findText(activity.getWindow().getDecorView(), category);
    if (title == null)
      return null;
    View row = (View) title.getParent();
    return (ViewGroup) ((ViewGroup) row.findViewById(R.id.category_themes_list)).getChildAt(0);
  }

  @Test
  public void aFreeThemeIsDownloadedAndApplied() throws Exception {
    openOnlineTab();
    ServerJobs.await("the online themes", () -> categoryThemes("简约") != null);
    // The category's first theme, then the popup's button.
    categoryThemes("简约").getChildAt(0).performClick();
    PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertNotNull(popup);
    popup.getContentView().findViewById(R.id.theme_popup_button_container).performClick();
    ServerJobs.await("the theme", () -> "theme_blue".equals(AppSettings.getKeyboardThemeSignature()));
    assertTrue(new File(CustomThemeEntity.THEME_EXTRACT_PATH, "CustomTheme/prefs.ini").isFile());
    assertTrue(new File(CustomThemeEntity.THEME_EXTRACT_PATH, "thumb.png").isFile());
  }

  @Test
  public void aFailedCatalogueOffersARetryThatLoadsIt() throws Exception {
    server.failNext("shop.example/a/product", 500);
    openOnlineTab();
    View failed = activity.findViewById(R.id.theme_empty_view);
    ServerJobs.await("the failure", failed::isShown);
    assertEquals("加载失败，点击重试", ((TextView) failed).getText().toString());
    failed.performClick();
    ServerJobs.await("the online themes", () -> categoryThemes("简约") != null);
    assertFalse(failed.isShown());
  }
}
