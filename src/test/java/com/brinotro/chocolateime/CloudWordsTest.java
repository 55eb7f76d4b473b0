package com.brinotro.chocolateime;

import static com.brinotro.chocolateime.ImeHarness.pick;
import static com.brinotro.chocolateime.ImeHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.widget.EditText;

import com.brinotro.chocolateime.util2.AppSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import appserver.AppServer;

/** While pinyin is typed, the cloud's words for it fill the candidate bar and can be picked. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class CloudWordsTest {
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
  }

  @Test
  public void theCloudsWordsForTheTypedPinyinArePickedForAllOfIt() throws Exception {
    // The engine's first word, 世界, covers only part of the input; the cloud's covers it all.
    type(ime, "shijieheping");
    ServerJobs.await("the cloud words", () -> ime.candidateView.getCloudSuggestionsState() == 2);
    assertEquals("世界和平", ime.candidateView.candidates.get(0).toString());
    assertEquals("shi'jie'he'ping", ime.candidateSuggestions.get(0).note);
    pick(ime.candidateView, 0);
    assertEquals("世界和平", editText.getText().toString());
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
    server.failNext("vs.cloudwords.example/words/nihao", 502);
    type(ime, "nihao");
    ServerJobs.await("the cloud words", () -> ime.candidateView.getCloudSuggestionsState() == 2);
    assertEquals("你好", ime.candidateView.candidates.get(0).toString());
  }

  @Test
  public void aBusyCloudSaysSoAndTheEnginesWordsStay() throws Exception {
    server.failNext("vs.cloudwords.example/words/nihao", 747);
    type(ime, "nihao");
    ServerJobs.await("the answer", () -> ShadowToast.getTextOfLatestToast() != null);
    assertEquals("云服务繁忙，请稍后再试", ShadowToast.getTextOfLatestToast());
    assertTrue(ime.candidateView.getCloudSuggestionsState() != 2);
    assertEquals("你好", ime.candidateView.candidates.get(0).toString());
  }
}
