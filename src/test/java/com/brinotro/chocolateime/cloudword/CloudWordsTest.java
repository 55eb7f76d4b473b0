package com.brinotro.chocolateime.cloudword;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.chocolateime.util2.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import appserver.AppServer;

/**
 * Cloud words for the pinyin being typed, asked as the keyboard asks for them
 * (CloudWordManager.requestCloudWords); they come back with their readings, ready for the
 * candidate bar. The keyboard's own call and the merge into its candidates (LatinIME's typing
 * members, issue 12) are not written yet.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudWordsTest {
  private AppServer server;
  private LatinIME ime;
  private Integer status;
  private List<Engine.FlagWord> words;

  @Before
  public void setUp() throws Exception {
    server = AppServer.start();
    ime = Robolectric.setupService(LatinIME.class);
    shadowOf(Looper.getMainLooper()).idle();
    // The day's typing habits went up already (with the first cloud request of a day the keyboard
    // sends them, from LatinIME.getHabitInfo, issue 13).
    AppSettings.putLong("last_upload_habit_info", System.currentTimeMillis());
  }

  @After
  public void tearDown() {
    server.stop();
  }

  private void request(String pinyin) throws Exception {
    CloudWordManager.getInstance().requestCloudWords(ime, pinyin, "", (code, list) -> {
      status = code;
      words = new ArrayList<>(list);
    });
    ServerJobs.await("the cloud words", () -> status != null);
  }

  @Test
  public void cloudWordsComeWithTheirReadings() throws Exception {
    request("nihao");
    assertEquals(0, (int) status);
    Engine.FlagWord first = words.get(0);
    assertEquals("你好", first.word);
    assertEquals("ni'hao", first.note);
    assertEquals(5, first.length);
  }

  @Test
  public void aServerErrorIsAskedAgainAndTheWordsStillCome() throws Exception {
    server.failNext("vs.cloudwords.example/words/", 502);
    request("nihao");
    assertEquals(0, (int) status);
    assertNotNull(words.get(0));
    assertEquals("你好", words.get(0).word);
  }
}
