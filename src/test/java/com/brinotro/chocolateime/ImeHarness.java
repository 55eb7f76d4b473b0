package com.brinotro.chocolateime;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.brinotro.chocolateime.util2.AppSettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/**
 * Drives LatinIME as Android does: the service is created, its window gets a token, input starts
 * on an editor's connection and the window shows; keys are touched on the keyboard view and
 * candidates on their strips.
 */
final class ImeHarness {
  private ImeHarness() {
  }

  static void idle() {
    shadowOf(Looper.getMainLooper()).idle();
  }

  static EditText editor(int inputType) {
    EditText editText = new EditText(RuntimeEnvironment.getApplication());
    editText.setInputType(inputType);
    return editText;
  }

  /**
   * Creates the service; the engine is ready once the looper ran and holds no learnt words. Cloud
   * input is off: no server runs here.
   */
  static LatinIME create() {
    AppSettings.setCloudInputMode(AppSettings.cloudInputDisabledValue);
    LatinIME ime = Robolectric.setupService(LatinIME.class);
    idle();
    Engine.getInstance().clearUserData(true);
    ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
        ClassParameter.from(IBinder.class, new Binder()));
    return ime;
  }

  static LatinIME start(EditText editText) {
    LatinIME ime = create();
    startInput(ime, editText);
    ime.showWindow(true);
    idle();
    return ime;
  }

  /** The editor takes the focus: input starts on its connection and the keyboard is shown for it. */
  static void startInput(LatinIME ime, EditText editText) {
    EditorInfo info = new EditorInfo();
    InputConnection ic = editText.onCreateInputConnection(info);
    ReflectionHelpers.callInstanceMethod(InputMethodService.class, ime, "doStartInput",
        ClassParameter.from(InputConnection.class, ic), ClassParameter.from(EditorInfo.class, info),
        ClassParameter.from(boolean.class, false));
    if (ime.isInputViewShown()) {
      ime.onStartInputView(info, false);
    }
    idle();
  }

  static Keyboard.Key key(LatinIME ime, int code) {
    for (Keyboard.Key key : ime.inputView.getKeyboard().getKeys()) {
      if (key.codes[0] == code && key.width > 0) {
        return key;
      }
    }
    throw new AssertionError("no key " + code);
  }

  private static MotionEvent event(LatinIME ime, Keyboard.Key key, long down, long time, int action) {
    Rect padding = ReflectionHelpers.getField(ime.inputView, "keyboardPadding");
    int correction = ReflectionHelpers.getField(ime.inputView, "verticalCorrection");
    float x = ime.inputView.getPaddingLeft() + padding.left + key.x + key.width / 2f;
    float y = ime.inputView.getPaddingTop() + padding.top + key.y + key.height / 2f - correction;
    return MotionEvent.obtain(down, time, action, x, y, 0);
  }

  /** Touches the key with the code, holding it for the long-press timeout when held. */
  static void tap(LatinIME ime, int code, boolean held) {
    Keyboard.Key key = key(ime, code);
    long now = SystemClock.uptimeMillis();
    ime.inputView.onTouchEvent(event(ime, key, now, now, MotionEvent.ACTION_DOWN));
    if (held) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
    }
    ime.inputView.onTouchEvent(event(ime, key, now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP));
    idle();
  }

  /** Touches the keys of the characters in turn. */
  static void type(LatinIME ime, String keys) {
    for (int i = 0; i < keys.length(); i++) {
      tap(ime, keys.charAt(i), false);
    }
  }

  /** Touches the candidate at index on a strip. */
  static void pick(CandidateView view, int index) {
    int left = 0;
    for (int i = 0; i < index; i++) {
      left += view.elementWidths[i];
    }
    float x = left + view.elementWidths[index] / 2f - view.getScrollX();
    float y = view.candidateBottom[index] - view.candidateHeights[index] / 2f - view.getScrollY();
    long now = SystemClock.uptimeMillis();
    MotionEvent down = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0);
    view.onTouchEvent(down);
    MotionEvent up = MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0);
    view.onTouchEvent(up);
    idle();
  }

  static String words(CandidateView view) {
    return view.candidates.toString();
  }

  static boolean shown(View view) {
    return view.getVisibility() == View.VISIBLE;
  }
}
