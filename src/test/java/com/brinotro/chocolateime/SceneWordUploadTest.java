/*
 * Starts the local AppServer, gives the location client a fixed fix and waits for the location
 * service to report it. Pinyin typed on the QWERTY keyboard puts 你好 first on the candidate bar; a
 * long press on it opens a popup whose upload button sends the word. The test then waits for the
 * success toast and checks the bar's set of uploaded words and the server's word list for those
 * coordinates. The fixed location is cleared and the server stopped in finally, even when an
 * assertion fails.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Set;

import appserver.AppServer;

/** At Tian'anmen, a word held on the candidate bar is uploaded to the place's scene words and marked. */
@RunWith(RobolectricTestRunner.class)
public class SceneWordUploadTest {

  @Test
  public void aHeldWordUploadedToThePlaceIsShownAndMarkedUnderItsOwnText() throws Exception {
    AppServer server = AppServer.start();
    LocationClient.setLocation(new BDLocation(39.9087, 116.3975, "北京市东城区"));
    // Reset so the service reads the location just set rather than any state from an earlier test.
    LocationService.reset();
    try {
      AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
      LatinIME ime = ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
      LocationService.getInstance().startProviders();
      // Waits until the service reports a latitude other than INVALID_COORD.
      ServerJobs.await("the location", () -> LocationService.getInstance().getLatitude() != LocationService.INVALID_COORD);
      ImeHarness.type(ime, "nihao");
      CandidateView bar = ime.candidateView;
      assertEquals("你好", bar.candidates.get(0).toString());

      // The first word held past the long-press timeout offers its upload button.
      float x = bar.elementWidths[0] / 2f - bar.getScrollX();
      float y = bar.candidateBottom[0] - bar.candidateHeights[0] / 2f - bar.getScrollY();
      long now = SystemClock.uptimeMillis();
      bar.onTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
      // Advancing the main looper's clock 50 ms past the long-press timeout between down and up
      // lets the long-press callback fire.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
      bar.onTouchEvent(MotionEvent.obtain(now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
      bar.operationPopup.getContentView().findViewById(R.id.operationBtn2).performClick();

      // Built from the same format resource with the quoted word and the scene name, so it matches
      // whatever the resources hold.
      String uploaded = ime.getString(R.string.upload_word_successed_format, "\"你好\"", ime.getString(R.string.scene_sensitive_grid));
      ServerJobs.await("the upload", () -> uploaded.equals(ShadowToast.getTextOfLatestToast()));
      Set<String> marked = ReflectionHelpers.getField(bar, "uploadedWords");
      assertTrue(marked.contains("你好"));
      // Reads the server's word list for the same coordinates the location client was given.
      String placeWords = new String(new URL("http://scenes.example/words/39.9087/116.3975").openStream().readAllBytes(),
          StandardCharsets.UTF_8);
      assertTrue(placeWords, placeWords.contains("你好"));
    } finally {
      LocationClient.setLocation(null);
      server.stop();
    }
  }
}
