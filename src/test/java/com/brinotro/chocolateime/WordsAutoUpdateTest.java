package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.text.InputType;
import android.widget.EditText;

import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.brinotro.chocolateime.account.Account;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.util.StoragePaths;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.Arrays;

import appserver.AppServer;

/** On Wi-Fi the keyboard, as it shows, fetches the newer words, icons and app version that are served. */
@RunWith(RobolectricTestRunner.class)
public class WordsAutoUpdateTest {

  private static byte[] read(File file) {
    try {
      return Files.readAllBytes(file.toPath());
    } catch (Exception e) {
      return new byte[0];
    }
  }

  private static String first(String pinyin) {
    Engine.getInstance().setInputMode(2);
    return Engine.getInstance().queryCandidates("", pinyin, 0, 0xFFFF, 18).get(0).toString();
  }

  @Test
  public void theShownKeyboardDownloadsNewerHotWordsAndWordsEngine() throws Exception {
    AppServer server = AppServer.start();
    try {
      ServerJobs.setWifi();
      ServerJobs.setFreeStorage();
      // The day's other checks are done: no download of theirs outlives this test.
      for (String checked : new String[] {AppSettings.verticalCloudIconCheckTime, AppSettings.timeCheckGifword,
          AppSettings.checkUpdateForCustomTheme}) {
        AppSettings.putLong(checked, System.currentTimeMillis());
      }
      ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
      ServerJobs.await("the hot words", () -> new File(ChocolateIME.updateWordsPath).isFile()
          && "显眼包".equals(first("xianyanbao")));
      byte[] served = Files.readAllBytes(Paths.get(System.getProperty("appserver.data"), "updates", "words_engine.le"));
      File engineFile = new File(StoragePaths.getDefaultFilesPath(), "py_gbk_level1_96k_digit.le");
      // Installed, and its download's temporary file gone: the download is over.
      ServerJobs.await("the words engine", () -> Arrays.equals(served, read(engineFile))
          && !new File(engineFile.getPath() + ".temp").exists());
      // The engine reads its keypad table from the new file: 9-key input still spells pinyin.
      Engine.getInstance().setInputMode(1);
      assertEquals("你好", Engine.getInstance().queryCandidates("", "64426", 0, 0xFFFF, 18).get(0).toString());
    } finally {
      server.stop();
    }
  }

  @Test
  public void theShownKeyboardChecksTheOtherCategoriesOnceADayAndTheAppsVersion() throws Exception {
    AppServer server = AppServer.start();
    AppUpdateInfo update = new AppUpdateInfo();
    update.setAppSname("ChocolateIME");
    update.setAppVersionName("9.0");
    update.setAppVersionCode(900);
    update.setAppChangeLog("新版本");
    BDAutoUpdateSDK.setUpdate(update);
    try {
      ServerJobs.setWifi();
      ServerJobs.setFreeStorage();
      // No account: the themes' check answers at once; none of an earlier test's is still asking.
      Account.deleteAccount();
      ReflectionHelpers.setStaticField(CustomThemeEntity.class, "mThemeProtocol", null);
      // The app's update is checked at most once an hour of the device's uptime.
      ShadowSystemClock.advanceBy(Duration.ofHours(2));
      EditText editor = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
      LatinIME ime = ImeHarness.create();
      // The day's hot words check is done: no download of its outlives this test.
      ime.lastHotwordCheckTime = System.currentTimeMillis();
      ImeHarness.show(ime, editor);
      File icons = new File(StoragePaths.getPublicStoragePath(), "cloudIcon.zip");
      File gifWords = new File(StoragePaths.getPublicStoragePath(), "gifWords.json");
      ServerJobs.await("the cloud icons", () -> icons.isFile()
          && AppSettings.getLong("vertical_cloud_icon_update_time", 0L) == 1748736000000L);
      ServerJobs.await("the GIF words", () -> LatinIME.findGifWord("开心") != null);
      ServerJobs.await("the custom themes' check", () -> AppSettings.getLong(AppSettings.checkUpdateForCustomTheme, 0L) > 0);
      NotificationManager notifications = (NotificationManager) ime.getSystemService(Context.NOTIFICATION_SERVICE);
      ServerJobs.await("the new version's notification", () -> shadowOf(notifications).getNotification(65382) != null);
      assertEquals(ime.getString(R.string.find_new_version), shadowOf(notifications).getNotification(65382).tickerText);

      // Shown again within the day, the keyboard checks only what its check time lets again.
      icons.delete();
      gifWords.delete();
      AppSettings.putLong("time_update_gifword", 0L);
      AppSettings.putLong("vertical_cloud_icon_update_time", 0L);
      AppSettings.putLong(AppSettings.verticalCloudIconCheckTime, 0L);
      ImeHarness.startInput(ime, editor);
      ServerJobs.await("the cloud icons again", () -> icons.isFile()
          && AppSettings.getLong("vertical_cloud_icon_update_time", 0L) == 1748736000000L);
      assertFalse(gifWords.exists());
    } finally {
      BDAutoUpdateSDK.setUpdate(null);
      server.stop();
    }
  }
}
