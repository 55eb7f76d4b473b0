package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brinotro.chocolateime.activity.RecoverySettingsActivity;
import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.util2.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/**
 * Cloud backup and restore of the user's words and settings, as the backup dialog starts them
 * (view.ThemeManager.runHabitActionInContext: a CloudBackupWorker on the keyboard service).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
  private AppServer server;
  private LatinIME ime;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    ServerJobs.setAndroidId();
    server = AppServer.start();
    // A store an earlier test opened holds that test's database.
    CustomPhraseStore.instance = null;
    ime = Robolectric.setupService(LatinIME.class);
    activity = Robolectric.buildActivity(RecoverySettingsActivity.class).setup().get();
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Engine.getInstance().setLanguage("zh_CN"));
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private List<String> query(String pinyin) {
    Engine engine = Engine.getInstance();
    engine.setInputMode(2);
    List<String> words = new ArrayList<>();
    for (CharSequence c : engine.queryCandidates("", pinyin, 0, 0xFFFF, 18))
      words.add(c.toString());
    return words;
  }

  private String run(boolean restore) throws Exception {
    CloudBackupWorker worker = new CloudBackupWorker(ime, activity, activity.getWindow().getDecorView());
    if (restore)
      worker.startRestore(1);
    else
      worker.startBackup(CloudBackupWorker.FLAG_CLOUD);
    ServerJobs.await("the worker", () -> !worker.isRunning());
    // The result dialog follows a second later.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    return ServerJobs.dialogText();
  }

  @Test
  public void backupThenRestoreBringsBackUserWordsAndSettings() throws Exception {
    Engine engine = Engine.getInstance();
    String picked = query("shi").get(5);
    assertTrue(engine.updateCache(engine.resolveCandidate(picked, false)));
    assertTrue(CustomPhraseStore.getInstance().addPhrase(new ProfileEntry(0, "巧克力输入法", 1)));
    AppSettings.putBoolean(AppSettings.autoCap, false);

    assertTrue(run(false).contains("备份到云端成功"));
    assertFalse(LatinIME.getDeviceInfo().getDeviceId().isEmpty());

    engine.clearUserData(true);
    engine.saveUserData(ime);
    CustomPhraseStore.getInstance().clearAll();
    AppSettings.putBoolean(AppSettings.autoCap, true);
    assertFalse(picked.equals(query("shi").get(0)));

    assertTrue(run(true).contains("从云端恢复成功"));
    assertEquals(picked, query("shi").get(0));
    assertEquals(List.of("巧克力输入法"), CustomPhraseStore.getInstance().getAllWords());
    assertFalse(AppSettings.getBoolean2(AppSettings.autoCap, true));
  }

  @Test
  public void refusedUploadIsReportedAsAFailedBackup() throws Exception {
    server.failNext("sync.example/dv/", 500);
    assertTrue(run(false).contains("备份到云端失败"));
  }

  @Test
  public void restoreWithNoBackupOnTheServerSaysSo() throws Exception {
    assertTrue(run(true).contains("备份文件不存在"));
  }
}
