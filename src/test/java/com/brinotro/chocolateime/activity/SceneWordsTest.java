/*
 * Starts the stub app server, fixes the device location and brings up the keyboard service. It
 * waits for a location fix before opening the scene screen. Each test then presses the
 * download-words row and follows the dialogs. The engine's scene word data, read back as UTF-16LE
 * text, shows whether the place's words were learned. tearDown closes dialogs, clears the fixed
 * location and stops the server.
 */
package com.brinotro.chocolateime.activity;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.brinotro.chocolateime.Engine;
import com.brinotro.chocolateime.LatinIME;
import com.brinotro.chocolateime.ServerJobs;
import com.brinotro.chocolateime.state.LocationService;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import appserver.AppServer;

/** At Tian'anmen, the scene screen fetches the place's words and the keyboard's engine learns them. */
@RunWith(RobolectricTestRunner.class)
public class SceneWordsTest {
  private AppServer server;
  private SceneSensitiveActivity activity;

  @Before
  public void setUp() throws Exception {
    server = AppServer.start();
    // The location is fixed before the keyboard service starts, so the fix it obtains is this
    // place.
    LocationClient.setLocation(new BDLocation(39.9087, 116.3975, "北京市东城区"));
    LocationService.reset();
    Robolectric.setupService(LatinIME.class);
    // Running the main looper lets the service's startup messages run before the providers start.
    shadowOf(Looper.getMainLooper()).idle();
    // The keyboard asks for the location (its message 19).
    LocationService.getInstance().startProviders();
    // The screen is built only after the latitude leaves INVALID_COORD, so it opens with a known
    // place.
    ServerJobs.await("the location", () -> LocationService.getInstance().getLatitude() != LocationService.INVALID_COORD);
    activity = Robolectric.buildActivity(SceneSensitiveActivity.class).setup().get();
  }

  @After
  public void tearDown() {
    ServerJobs.closeDialogs();
    LocationClient.setLocation(null);
    server.stop();
  }

  private static String sceneWords() throws Exception {
    byte[] data = Engine.getInstance().getSceneWordDataNative();
    // A null result from the engine counts as no words; the empty string keeps the contains checks
    // simple.
    return data == null ? "" : new String(data, "UTF-16LE");
  }

  @Test
  public void thePlacesWordsAreFetchedAndLearned() throws Exception {
    // The word is absent at first, so finding it later proves it came from this fetch.
    assertFalse(sceneWords().contains("人民英雄纪念碑"));
    activity.findViewById(R.id.scene_sensitive_download_words).performClick();
    ServerJobs.await("the new words", () -> ServerJobs.dialogText().contains("有新的场景词"));
    // Accepting the new-words dialog starts adding the words, and a second dialog then reports the
    // result.
    ServerJobs.clickDialogButton(R.id.positiveButton);
    ServerJobs.await("the words added", () -> ServerJobs.dialogText().contains("场景词添加成功"));
    assertTrue(sceneWords().contains("人民英雄纪念碑"));
  }

  @Test
  public void aServerErrorSaysTheWordsCouldNotBeAdded() throws Exception {
    // The next words request is made to fail with status 500. The add-failed dialog should appear,
    // and the engine data stays without the word.
    server.failNext("scenes.example/words/", 500);
    activity.findViewById(R.id.scene_sensitive_download_words).performClick();
    ServerJobs.await("the answer", () -> ServerJobs.dialogText().contains("场景词添加失败"));
    assertFalse(sceneWords().contains("人民英雄纪念碑"));
  }

  @Test
  public void aBusyServerSaysTheWordsCouldNotBeAdded() throws Exception {
    // A reply with code 747 must end with the same add-failed dialog as a server error.
    server.failNext("scenes.example/words/", 747);
    activity.findViewById(R.id.scene_sensitive_download_words).performClick();
    ServerJobs.await("the answer", () -> ServerJobs.dialogText().contains("场景词添加失败"));
  }
}
