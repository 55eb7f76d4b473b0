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
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.SecondLevelMenu;
import com.brinotro.chocolateime.view.ThemeManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.time.Duration;

/**
 * Drives LatinIME as Android does: the service is created, its window gets a token, input starts
 * on an editor's connection and the window shows; keys are touched where the service's window
 * shows them, and candidates on their strips.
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
   * input is off: no server runs here. The singletons of an earlier test's application go, so the
   * tool list, recent symbols, phrases and dialogs are this application's.
   */
  static LatinIME create() {
    ReflectionHelpers.setStaticField(ToolListSortStore.class, "instance", null);
    ReflectionHelpers.setStaticField(ThemeManager.class, "instance", null);
    RecentSymbols.instance = null;
    CustomPhraseStore.instance = null;
    AppSettings.setCloudInputMode(AppSettings.cloudInputDisabledValue);
    LatinIME ime = Robolectric.setupService(LatinIME.class);
    idle();
    Engine.getInstance().clearUserData(true);
    ReflectionHelpers.callInstanceMethod(ime.getWindow(), "setToken",
        ClassParameter.from(IBinder.class, new Binder()));
    return ime;
  }

  static LatinIME start(EditText editText) {
    return show(create(), editText);
  }

  /** Input starts on the editor and the keyboard's window shows. */
  static LatinIME show(LatinIME ime, EditText editText) {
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

  /** The service's window, as Android lays it out. */
  static View window(LatinIME ime) {
    return ime.getWindow().getWindow().getDecorView();
  }

  /** A touch at the middle of the key, where the keyboard shows it in the service's window. */
  private static MotionEvent event(LatinIME ime, Keyboard.Key key, long down, long time, int action) {
    Rect padding = ReflectionHelpers.getField(ime.inputView, "keyboardPadding");
    int correction = ReflectionHelpers.getField(ime.inputView, "verticalCorrection");
    int[] at = new int[2];
    ime.inputView.getLocationInWindow(at);
    float x = at[0] + ime.inputView.getPaddingLeft() + padding.left + key.x + key.width / 2f;
    float y = at[1] + ime.inputView.getPaddingTop() + padding.top + key.y + key.height / 2f - correction;
    return MotionEvent.obtain(down, time, action, x, y, 0);
  }

  /** Touches the key with the code, holding it for the long-press timeout when held. */
  static void tap(LatinIME ime, int code, boolean held) {
    Keyboard.Key key = key(ime, code);
    long now = SystemClock.uptimeMillis();
    window(ime).dispatchTouchEvent(event(ime, key, now, now, MotionEvent.ACTION_DOWN));
    if (held) {
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 50));
    }
    window(ime).dispatchTouchEvent(event(ime, key, now, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP));
    idle();
  }

  /** Touches the keys of the characters in turn. */
  static void type(LatinIME ime, String keys) {
    for (int i = 0; i < keys.length(); i++) {
      tap(ime, keys.charAt(i), false);
    }
  }

  /** Touches the candidate at index where its strip shows it, once the strip's window is laid out. */
  static void pick(CandidateView view, int index) {
    idle();
    int[] at = new int[2];
    view.getLocationInWindow(at);
    int[] lefts = ReflectionHelpers.getField(view, "elementLefts");
    float x = at[0] + lefts[index] + view.elementWidths[index] / 2f - view.getScrollX();
    float y = at[1] + view.candidateBottom[index] - view.candidateHeights[index] / 2f - view.getScrollY();
    long now = SystemClock.uptimeMillis();
    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
    view.getRootView().dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
    idle();
  }

  static String words(CandidateView view) {
    return view.candidates.toString();
  }

  static boolean shown(View view) {
    return view.getVisibility() == View.VISIBLE;
  }

  /** The toolbar's item with the id, as the candidate bar shows it; null when the tool is off. */
  static View tool(LatinIME ime, int id) {
    return findTool(ime.getCandidateContainer(), id);
  }

  private static View findTool(View view, int id) {
    if (view instanceof SecondLevelMenu.MenuItemView) {
      return ((SecondLevelMenu.MenuItemView) view).getItemId() == id ? view : null;
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        View found = findTool(((ViewGroup) view).getChildAt(i), id);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }
}
