package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;

import android.text.InputType;

import com.brinotro.chocolateime.util.StoragePaths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

import appserver.AppServer;

/** On Wi-Fi the keyboard, as it shows, fetches the newer hot words and words engine that are served. */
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
      ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
      ServerJobs.await("the hot words", () -> new File(ChocolateIME.updateWordsPath).isFile()
          && "显眼包".equals(first("xianyanbao")));
      byte[] served = Files.readAllBytes(Paths.get(System.getProperty("appserver.data"), "updates", "words_engine.le"));
      File engineFile = new File(StoragePaths.getDefaultFilesPath(), "py_gbk_level1_96k_digit.le");
      ServerJobs.await("the words engine", () -> Arrays.equals(served, read(engineFile)));
      // The engine reads its keypad table from the new file: 9-key input still spells pinyin.
      Engine.getInstance().setInputMode(1);
      assertEquals("你好", Engine.getInstance().queryCandidates("", "64426", 0, 0xFFFF, 18).get(0).toString());
    } finally {
      server.stop();
    }
  }
}
