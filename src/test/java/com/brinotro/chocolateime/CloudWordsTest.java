/*
 * Robolectric tests of the cloud word lookup as the IME shows it. setUp starts a local AppServer
 * and an IME on a plain text field with 26-key pinyin input. Each test types pinyin through
 * ImeHarness, then uses ServerJobs.await to wait for the candidate view's cloud state or a handler
 * message. It then checks the candidates, notes, toasts or committed text. After each test the
 * server is stopped and geek mode is switched off, because one test turns it on through its
 * settings screens.
 */
package com.brinotro.chocolateime;

import static com.brinotro.chocolateime.ImeHarness.pick;
import static com.brinotro.chocolateime.ImeHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.text.InputType;
import android.widget.EditText;
import android.widget.ListView;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.activity.GeekModeSpecialSettingsActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import appserver.AppServer;

/** While pinyin is typed, the cloud's words for it fill the candidate bar and can be picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CloudWordsTest {
  /**
   * One server per test; failNext lets a test make its next request to a path fail with a given
   * status.
   */
  private AppServer server;
  private EditText editText;
  private LatinIME ime;

  @Before
  public void setUp() throws Exception {
    server = AppServer.start();
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    ime = ImeHarness.start(editText);
    // Cloud input on any network (the harness turns it off).
    AppSettings.setCloudInputMode(1);
  }

  @After
  public void tearDown() {
    server.stop();
    AppSettings.setGeekModeUseStatus(false);
  }

  @Test
  public void theCloudsWordsForTheTypedPinyinArePickedForAllOfIt() throws Exception {
    // The engine's first word, 世界, covers only part of the input; the cloud's covers it all.
    type(ime, "shijieheping");
    // Whenever a test expects the cloud's words in the bar, it waits for cloud state 2 rather than
    // for a fixed time, so the check does not depend on server speed.
    ServerJobs.await("the cloud words", () -> ime.candidateView.getCloudSuggestionsState() == 2);
    assertEquals("世界和平", ime.candidateView.candidates.get(0).toString());
    // The picked suggestion's note holds the syllable split the cloud used, with an apostrophe
    // between each of the four syllables.
    assertEquals("shi'jie'he'ping", ime.candidateSuggestions.get(0).note);
    pick(ime.candidateView, 0);
    assertEquals("世界和平", editText.getText().toString());
  }

  @Test
  public void theGeekModesCloudSettingsSayWhenAndFromWhatLengthTheCloudIsAsked() throws Exception {
    // Geek mode on, its general page: the slowest trigger (1500 ms after typing stops) and the
    // shortest pinyin (2 letters, under the usual 4).
    Activity geek = Robolectric.buildActivity(GeekActivity.class).setup().get();
    ListView rows = geek.findViewById(R.id.list_geek_mode);
    // Row 0 is clicked before row 1, and the click on row 1 starts the activity that
    // getNextStartedActivity reads back below.
    rows.performItemClick(rows.getChildAt(0), 0, 0);
    rows.performItemClick(rows.getChildAt(1), 1, 1);
    Activity general = Robolectric.buildActivity(GeekModeSpecialSettingsActivity.class,
        shadowOf(geek).getNextStartedActivity()).setup().get();
    general.findViewById(R.id.rel_geek_mode_cloud_expan_speed).findViewById(R.id.text_geek_mode_small).performClick();
    general.findViewById(R.id.rel_geek_mode_cloud_expan_pinyin_length).findViewById(R.id.text_geek_mode_small).performClick();

    type(ime, "n");
    // "n" is one letter, under the two-letter minimum just set, so even 1600 ms idle, past the
    // 1500 ms trigger, leaves the state at 0.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
    assertEquals(0, ime.candidateView.getCloudSuggestionsState());
    type(ime, "i");
    // "ni" now meets the length, but 1400 ms is still under the 1500 ms trigger, so the cloud has
    // not been asked yet; the await below covers the rest.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
    assertEquals(0, ime.candidateView.getCloudSuggestionsState());
    ServerJobs.await("the cloud words", () -> ime.candidateView.getCloudSuggestionsState() == 2);
  }

  @Test
  public void pinyinTheCloudCantSplitGetsNoWordsAndNoToast() throws Exception {
    type(ime, "xiangg");
    // An answer without words starts the wait before the cloud is asked again (message 13).
    ServerJobs.await("the answer", () -> ime.handler.hasMessages(13));
    assertNull(ShadowToast.getTextOfLatestToast());
    assertTrue(ime.candidateView.getCloudSuggestionsState() != 2);
  }

  @Test
  public void aServerErrorIsAskedAgainAndTheWordsStillCome() throws Exception {
    // 502 fails only the next request, so the IME's repeat of the query still gets the words.
    server.failNext("vs.cloudwords.example/words/nihao", 502);
    type(ime, "nihao");
    ServerJobs.await("the cloud words", () -> ime.candidateView.getCloudSuggestionsState() == 2);
    assertEquals("你好", ime.candidateView.candidates.get(0).toString());
  }

  @Test
  public void aBusyCloudSaysSoAndTheEnginesWordsStay() throws Exception {
    // Unlike the 502 case, this status ends in a toast instead of words, and the engine's own
    // first candidate stays in place.
    server.failNext("vs.cloudwords.example/words/nihao", 747);
    type(ime, "nihao");
    ServerJobs.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("云服务繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
    assertTrue(ime.candidateView.getCloudSuggestionsState() != 2);
    assertEquals("你好", ime.candidateView.candidates.get(0).toString());
  }
}
