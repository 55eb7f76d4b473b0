package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.brinotro.chocolateime.ChocolateIME;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import appserver.AppServer;

/**
 * The update screen fetches the newest hot words and words engine file, and the engine loads them.
 * HotwordUpdateActivity fixes its file paths when its class loads, at the app's first start in a
 * sandbox, while Robolectric gives each test a new files folder: so this class has a sandbox of
 * its own (the extra instrumented class), and the download runs in its first test (by name).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.brinotro.chocolateime.activity.HotwordUpdateActivity")
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WordsUpdateTest {
  private AppServer server;
  private HotwordUpdateActivity activity;

  @Before
  public void setUp() throws Exception {
    server = AppServer.start();
    ServerJobs.setFreeStorage();
    Robolectric.setupService(LatinIME.class);
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(Engine.getInstance().setLanguage("zh_CN"));
    activity = Robolectric.buildActivity(HotwordUpdateActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    ServerJobs.closeDialogs();
    server.stop();
  }

  private static String first(String pinyin) {
    Engine.getInstance().setInputMode(2);
    return Engine.getInstance().queryCandidates("", pinyin, 0, 0xFFFF, 18).get(0).toString();
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }

  @Test
  public void downloadedHotWordsAndWordsEngineAreLoaded() throws Exception {
    assertFalse("显眼包".equals(first("xianyanbao")));
    activity.findViewById(R.id.bt_manual_hotword_update).performClick();
    ServerJobs.await("the hot words", () -> text(R.id.bt_hotword_update_title).contains("显眼包"));
    assertEquals("最新热词：新质生产力 显眼包 多巴胺穿搭 城市漫步", text(R.id.bt_hotword_update_title));
    assertEquals("显眼包", first("xianyanbao"));

    activity.findViewById(R.id.bt_words_engine_update).performClick();
    ServerJobs.await("the words engine", () -> text(R.id.bt_words_engine_update_content).contains("词库引擎更新"));
    byte[] served = Files.readAllBytes(Paths.get(System.getProperty("appserver.data"), "updates", "words_engine.le"));
    assertEquals(new String(served, "UTF-8"), new String(Files.readAllBytes(
        Paths.get(ChocolateIME.appContext.getFilesDir().getPath(), "py_gbk_level1_96k_digit.le")), "UTF-8"));
    // The engine reads its keypad table from the new file: 9-key input still spells pinyin.
    Engine.getInstance().setInputMode(1);
    assertEquals("你好", Engine.getInstance().queryCandidates("", "64426", 0, 0xFFFF, 18).get(0).toString());
  }

  @Test
  public void failedCheckSaysTheNetworkFailedAndDownloadsNothing() throws Exception {
    server.failNext("update.example/ime/check_update", 503);
    activity.findViewById(R.id.bt_manual_hotword_update).performClick();
    ServerJobs.await("the answer", () -> ServerJobs.dialogText().contains("网络连接失败"));
    assertFalse(new File(ChocolateIME.updateWordsPath).exists());
  }
}
