/*
 * Drives the keyboard service through its handwriting board and its voice tool on a fresh editor,
 * priming each recognizer with a static setNextCandidates or setNextResult call before the touch
 * that starts it. Each test starts the service through ImeHarness in setUp. It then touches views
 * in the board, the candidate strip or the toolbar, and reads the editor's text as the outcome.
 * Recognizers answer off the main thread, so awaitText polls the editor while running the main
 * looper. The idle helper moves the looper's clock forward for delayed work such as the pen-up
 * timer.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.voicerecognition.android.VoiceRecognitionClient;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.voice.SystemVoiceEngine;
import com.brinotro.chocolateime.voice.VoiceInput;
import com.brinotro.chocolateime.voice.VoiceModePopup;
import com.brinotro.octopusime.R;
import com.gardanex.HWCloudManager;
import com.ztspeech.recognizerDialog.UnisayRecognizerDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

/** Handwriting and voice input, from the keyboard's controls to the editor. */
@RunWith(RobolectricTestRunner.class)
public class HandwritingVoiceTest {

  /**
   * Recreated before each test; its text is what every assertion on committed input reads.
   */
  private EditText editor;
  private LatinIME ime;

  /** The keyboard is shown on an editor, as Android shows it in the service's own window. */
  @Before
  public void setUp() {
    editor = new EditText(RuntimeEnvironment.getApplication());
    // ImeHarness.start resets the singletons, creates the service, gives its window a token,
    // starts input on this editor and shows the window, so the tools and candidates are laid out
    // before any touch.
    ime = ImeHarness.start(editor);
  }

  private static void idle(Duration duration) {
    // Runs the main-looper tasks that fall due within the duration and moves the shadow clock
    // forward; with Duration.ZERO, only tasks already due run.
    shadowOf(Looper.getMainLooper()).idleFor(duration);
  }

  private static PopupWindow latestPopup() {
    // Robolectric records the last popup window created in the application, so this is whichever
    // panel opened most recently, whether or not it is still showing.
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  private static void touch(View view, long down, long offset, int action, float x, float y) {
    // The event's time is down plus offset, so calls that share one down time read as one gesture,
    // e.g. down at 0 ms, move at 20 ms, up at 40 ms.
    MotionEvent event = MotionEvent.obtain(down, down + offset, action, x, y, 0);
    view.dispatchTouchEvent(event);
    // The event goes back to the pool after dispatch, so no view may keep it.
    event.recycle();
  }

  /** The recognizers answer on threads of their own; the main looper runs what they post. */
  private void awaitText(String text) throws InterruptedException {
    // Polls up to 500 times with 10 ms sleeps, about five seconds of wall time, running due looper
    // tasks each round. It stops early once the text matches, and the assertion below shows both
    // strings when it never does.
    for (int i = 0; i < 500 && !text.equals(editor.getText().toString()); i++) {
      Thread.sleep(10);
      idle(Duration.ZERO);
    }
    assertEquals(text, editor.getText().toString());
  }

  @Test
  public void strokesOnTheBoardAreRecognizedCommittedAndAnotherCandidateReplacesThem() throws Exception {
    ime.switchKeyboard(LatinIME.TYPE_HANDWRITING, true);
    PopupWindow board = latestPopup();
    assertTrue(board.isShowing());
    assertTrue(ime.getKeyboardView().isShown());

    // Primes the recognizer's next answer; the first candidate is the one expected in the editor,
    // and all three are expected on the strip.
    HWCloudManager.setNextCandidates("中", "申", "甲");
    View strokes = board.getContentView().findViewById(R.id.gesture_stroke);
    long down = SystemClock.uptimeMillis();
    // One vertical stroke at x 40, from y 20 to y 100 over 40 ms, as a single gesture sharing the
    // down time.
    touch(strokes, down, 0, MotionEvent.ACTION_DOWN, 40, 20);
    touch(strokes, down, 20, MotionEvent.ACTION_MOVE, 40, 60);
    touch(strokes, down, 40, MotionEvent.ACTION_UP, 40, 100);
    // The pen stays up for the user's pen-up time, then the track goes to the recognizer.
    idle(Duration.ofMillis(AppSettings.getHandwritePenUpTime()));
    awaitText("中");
    // Committing the recognized character also closes the board.
    assertFalse(board.isShowing());
    CandidateView candidates = ime.getCandidateView();
    assertEquals(Arrays.<CharSequence>asList("中", "申", "甲"), candidates.candidates);

    // The middle of the second candidate, computed as if the strip starts at x 0 unscrolled: the
    // first element's width, plus half the second's, e.g. widths 50 and 60 give x 80.
    float x = candidates.elementWidths[0] + candidates.elementWidths[1] / 2f;
    float y = candidates.getHeight() / 2f;
    touch(candidates, down + 100, 0, MotionEvent.ACTION_DOWN, x, y);
    touch(candidates, down + 100, 50, MotionEvent.ACTION_UP, x, y);
    // Picking another candidate replaces the committed character rather than adding to it.
    assertEquals("申", editor.getText().toString());
  }

  private View voiceTool() {
    // The toolbar item with id 3 in the candidate container, or null when that tool is not added.
    return ImeHarness.tool(ime, 3);
  }

  /** The engine the settings screen picks. */
  private static void chooseEngine(int mode) {
    // Stored before the switch, so the saved setting and the mode of the voice input singleton
    // agree.
    AppSettings.putInt("voice_input", mode);
    VoiceInput.getInstance().switchMode(mode);
  }

  /** The toolbar has had its first showing, and voice may record. */
  private static void allowVoice() {
    // Marks the toolbar's first showing as done; per the harness, its items take touches only
    // after that.
    AppSettings.setTopAnimationAction(false);
    // The voice tool records audio, so the permission is granted up front.
    shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
  }

  /** The platform recognizer the system engine listens with (kept from session to session). */
  private static SpeechRecognizer systemRecognizer() {
    // Reads the field straight from the singleton, so the shadow fires its callbacks on the same
    // instance the engine listens with.
    return SystemVoiceEngine.getInstance().recognizer;
  }

  private static Bundle results(String text) {
    Bundle bundle = new Bundle();
    // Results come as a string list under RESULTS_RECOGNITION; one entry is enough here.
    bundle.putStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION, new ArrayList<String>(Arrays.asList(text)));
    return bundle;
  }

  @Test
  public void theVoiceToolListensWithEachEngineTheSettingsChooseAndCommitsWhatIsHeard() throws Exception {
    allowVoice();
    View tool = voiceTool();

    chooseEngine(VoiceInput.MODE_XUNFEI);
    com.iflytek.cloud.SpeechRecognizer.setNextResult("你好");
    tool.performClick();
    // The voice panel is the most recent popup once the tool is clicked.
    assertTrue(latestPopup() instanceof VoiceModePopup);
    awaitText("你好");
    // A second touch of the tool closes the panel.
    tool.performClick();
    assertFalse(latestPopup().isShowing());

    chooseEngine(VoiceInput.MODE_BAIDU);
    VoiceRecognitionClient.setNextResult("世界");
    tool.performClick();
    // Each engine's text is added after what is already in the editor, so the expected strings
    // build up from test step to test step.
    awaitText("你好世界");
    tool.performClick();

    chooseEngine(VoiceInput.MODE_AUTO);
    UnisayRecognizerDialog.setNextResult("再见");
    tool.performClick();
    awaitText("你好世界再见");
    tool.performClick();

    chooseEngine(VoiceInput.MODE_GOOGLE);
    tool.performClick();
    // Gives the system engine's start work 20 ms of clock before the keyboard is switched.
    idle(Duration.ofMillis(20));
    // Pinyin composed while the panel listens stays as typed, before what is heard.
    ime.switchKeyboard(LatinIME.TYPE_PINYIN_26, true);
    ImeHarness.type(ime, "nihao");
    // While composing, the pinyin shows with the apostrophe between syllables after the earlier
    // text.
    assertEquals("你好世界再见ni'hao", editor.getText().toString());
    // The results fire on the listener the engine registered. The expected text shows the
    // composition kept as the typed letters, without the apostrophe, and the heard words after it.
    shadowOf(systemRecognizer()).triggerOnResults(results("谢谢"));
    awaitText("你好世界再见nihao谢谢");
  }

  @Test
  public void aRecognizerErrorShowsItsMessageAndCommitsNothing() {
    allowVoice();
    chooseEngine(VoiceInput.MODE_GOOGLE);
    voiceTool().performClick();
    idle(Duration.ofMillis(20));

    // ERROR_NO_MATCH reaches the same listener as results; the idle that follows runs the hint
    // update it posts.
    shadowOf(systemRecognizer()).triggerOnError(SpeechRecognizer.ERROR_NO_MATCH);
    idle(Duration.ZERO);
    TextView hint = latestPopup().getContentView().findViewById(R.id.voice_hint_id);
    assertEquals(ime.getString(R.string.unmatch_default), hint.getText().toString());
    // On error the editor stays empty.
    assertEquals("", editor.getText().toString());
  }

  @Test
  public void theSystemRecognizerIsToldTheKeyboardsPackage() {
    allowVoice();
    chooseEngine(VoiceInput.MODE_GOOGLE);
    voiceTool().performClick();
    idle(Duration.ofMillis(20));
    // The last intent the shadow recognizer was started with carries the calling-package extra.
    assertEquals(ime.getPackageName(), shadowOf(systemRecognizer()).getLastRecognizerIntent()
        .getStringExtra(RecognizerIntent.EXTRA_CALLING_PACKAGE));
  }
}
