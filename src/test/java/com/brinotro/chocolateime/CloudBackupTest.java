/*
 * Runs the recovery screen's cloud backup and restore against a local AppServer. It clicks the
 * screen's buttons and dialog buttons, then waits for the result text to appear in the dialog.
 * setUp clears the static phrase store and theme manager, starts the IME service, sets the engine
 * to zh_CN and builds the activity; tearDown closes dialogs and stops the server. The tests cover
 * a round trip of a learned word, a custom phrase and a setting, a restore after the cached device
 * info is dropped, a refused upload, a cancelled restore, and a restore with nothing stored.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.activity.RecoverySettingsActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.ThemeManager;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/** Backup to the cloud and restore from it, of the user's words and settings, on the recovery screen. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupTest {
  private AppServer server;
  private Activity activity;

  @Before
  public void setUp() throws Exception {
    ServerJobs.setAndroidId();
    server = AppServer.start();
    // Stores an earlier test made hold that test's database and keyboard.
    CustomPhraseStore.instance = null;
    ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
    Robolectric.setupService(LatinIME.class);
    // Idling runs what the service posted to the main looper during creation, before the engine is
    // used.
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Engine.getInstance().setLanguage("zh_CN"));
    activity = Robolectric.buildActivity(RecoverySettingsActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    ServerJobs.closeDialogs();
    server.stop();
  }

  /**
   * Returns the candidates for a pinyin as strings, so their order can be compared before and
   * after a restore.
   */
  private static List<String> query(String pinyin) {
    Engine engine = Engine.getInstance();
    engine.setInputMode(2);
    List<String> words = new ArrayList<>();
    for (CharSequence c : engine.queryCandidates("", pinyin, 0, 0xFFFF, 18))
      words.add(c.toString());
    return words;
  }

  /** Backs up to the cloud and the card, both ticked as they are at first. */
  private String backup() throws Exception {
    activity.findViewById(R.id.res_backup_all).performClick();
    ServerJobs.clickDialogButton(R.id.positiveButton);
    // The wait ends on either the success or the failure text, and the caller asserts which one
    // appeared.
    ServerJobs.await("the backup", () -> ServerJobs.dialogText().matches("(?s).*备份到云端(成功|失败).*"));
    return ServerJobs.dialogText();
  }

  private String restoreFromCloud() throws Exception {
    activity.findViewById(R.id.res_recovery_all).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.rl_for_restore_from_cloud).performClick();
    ServerJobs.clickDialogButton(R.id.positiveButton);
    ServerJobs.await("the restore", () -> ServerJobs.dialogText().matches("(?s).*(从云端恢复成功|从云端恢复失败|备份文件不存在).*"));
    return ServerJobs.dialogText();
  }

  @Test
  public void backupThenRestoreBringsBackUserWordsAndSettings() throws Exception {
    Engine engine = Engine.getInstance();
    // Learning the sixth candidate should move it ahead of the default first one, which the
    // restore check depends on.
    String picked = query("shi").get(5);
    assertTrue(engine.updateCache(engine.resolveCandidate(picked, false)));
    assertTrue(CustomPhraseStore.getInstance().addPhrase(new ProfileEntry(0, "巧克力输入法", 1)));
    AppSettings.putBoolean(AppSettings.autoCap, false);

    assertTrue(backup().contains("备份到云端成功"));
    assertFalse(LatinIME.getDeviceInfo().getDeviceId().isEmpty());

    // Clearing the learned words, the phrases and the setting makes each restored value differ
    // from the state just before the restore.
    engine.clearUserData(true);
    engine.saveUserData(activity);
    CustomPhraseStore.getInstance().clearAll();
    AppSettings.putBoolean(AppSettings.autoCap, true);
    // The learned word is no longer first, so the final check proves the restore brought it back.
    assertFalse(picked.equals(query("shi").get(0)));

    assertTrue(restoreFromCloud().contains("从云端恢复成功"));
    assertEquals(picked, query("shi").get(0));
    assertEquals(List.of("巧克力输入法"), CustomPhraseStore.getInstance().getAllWords());
    assertFalse(AppSettings.getBoolean(AppSettings.autoCap, true));
  }

  @Test
  public void aRestartedAppRestoresTheBackupItMadeBefore() throws Exception {
    assertTrue(CustomPhraseStore.getInstance().addPhrase(new ProfileEntry(0, "巧克力输入法", 1)));
    assertTrue(backup().contains("备份到云端成功"));
    // The device id saved in settings during the backup is kept for comparison after the restart.
    String stored = AppSettings.getString("device_id", "");
    CustomPhraseStore.getInstance().clearAll();

    // A new process reads the device id back from the settings.
    ReflectionHelpers.setStaticField(LatinIME.class, "deviceInfo", null);
    assertTrue(restoreFromCloud().contains("从云端恢复成功"));
    assertEquals(List.of("巧克力输入法"), CustomPhraseStore.getInstance().getAllWords());
    // The restore leaves the same device id in settings as the backup.
    assertEquals(stored, AppSettings.getString("device_id", ""));
  }

  @Test
  public void aRefusedUploadIsReportedAsAFailedCloudBackup() throws Exception {
    // The next upload is answered with status 500, which has to show as the failure text.
    server.failNext("sync.example/dv/", 500);
    assertTrue(backup().contains("备份到云端失败"));
  }

  @Test
  public void aRestoreCancelledBeforeTheKeyboardWasShownEndsQuietly() throws Exception {
    activity.findViewById(R.id.res_recovery_all).performClick();
    ShadowDialog.getLatestDialog().findViewById(R.id.rl_for_restore_from_cloud).performClick();
    ServerJobs.clickDialogButton(R.id.positiveButton);
    // The restore is cancelled right after it is confirmed.
    ServerJobs.clickDialogButton(R.id.negativeButton);
    // The worker's answer comes a second after it ends.
    for (int i = 0; i < 30; i++) {
      shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
      Thread.sleep(50);
    }
    // Neither the success nor the failure text of the restore may appear.
    assertFalse(ServerJobs.dialogText().contains("从云端恢复"));
  }

  @Test
  public void aRestoreWithNoBackupOnTheServerSaysSo() throws Exception {
    // A fresh server holds no backup, so the dialog reports that none exists.
    assertTrue(restoreFromCloud().contains("备份文件不存在"));
  }
}
