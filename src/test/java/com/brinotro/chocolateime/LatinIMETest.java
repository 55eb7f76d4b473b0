/*
 * Checks the input method service end to end under Robolectric: that the manifest registers it,
 * which keyboard each editor type and Chinese-input setting selects, how the pinyin keypad and the
 * space key are drawn, and how the window is laid out and takes touches. Each test starts the
 * service through ImeHarness with an editor of a given InputType, then reads the keyboard
 * switcher, the views or the drawn pixels. Settings written through AppSettings take effect on the
 * next startInput, so each setting is written before the editor it should shape. The layout and
 * drawing tests fix a 360×640 dp xhdpi screen and use native graphics so that bitmaps hold real
 * pixels.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.Keyboard;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.brinotro.chocolateime.util2.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LatinIMETest {

  @Test
  public void startsFromTheManifestWithTheKeyboardTheFieldAsksForAndHidesOnFinish() {
    // The manifest is queried with the input-method action; the first match must be LatinIME and
    // must be guarded by the bind permission, without which the system will not bind an input
    // method.
    List<ResolveInfo> services = RuntimeEnvironment.getApplication().getPackageManager()
        .queryIntentServices(new Intent("android.view.InputMethod"), 0);
    assertEquals(LatinIME.class.getName(), services.get(0).serviceInfo.name);
    assertEquals("android.permission.BIND_INPUT_METHOD", services.get(0).serviceInfo.permission);

    // Starting through the harness both creates the service and begins input on the editor, which
    // also turns on the static visibility flag.
    LatinIME ime = ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    assertTrue(LatinIME.isKeyboardVisible());
    assertTrue(ime.isChineseMode());
    // The settings' Chinese keyboard: 9-key pinyin by default.
    assertTrue(ime.keyboardSwitcher.isNineKeyLayout(null, true));

    // The same service gets a number field; startInput alone moves it to the digit layout, with no
    // restart.
    ImeHarness.startInput(ime, ImeHarness.editor(InputType.TYPE_CLASS_NUMBER));
    assertTrue(ime.keyboardSwitcher.isDigitLayout(null));

    // Finishing input must clear the static flag and hide the input view with GONE, not just
    // INVISIBLE.
    ime.onFinishInput();
    assertFalse(LatinIME.isKeyboardVisible());
    assertEquals(View.GONE, ime.getInputView().getVisibility());
  }

  @Test
  public void textFieldsTakeTheChineseKeyboardTheSettingsChoose() {
    // Written before the service starts, so the very first text field already gets the QWERTY
    // pinyin keyboard.
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    LatinIME ime = ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    assertTrue(ime.keyboardSwitcher.isQwertyLayout(-1, true));

    // What the settings write next gives its keyboard on the next editor, after strokes from the
    // toolbar's menu too.
    ime.switchKeyboard(LatinIME.TYPE_STROKE, false);
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    ImeHarness.startInput(ime, ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    assertTrue(ime.keyboardSwitcher.isQwertyLayout(-1, true));
    // Each setting below is followed by a fresh text field, and the check after it reads the
    // keyboard that setting chose.
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_STROKE);
    ImeHarness.startInput(ime, ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    assertTrue(ime.isStrokeLayout(true));
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_HANDWRITING);
    ImeHarness.startInput(ime, ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    // Handwriting shows its board as a popup window rather than a keyboard layout, so the
    // application's latest popup is taken as that board.
    PopupWindow board = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(board.isShowing());
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_9);
    ImeHarness.startInput(ime, ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    assertTrue(ime.keyboardSwitcher.isNineKeyLayout(null, true) && !ime.isStrokeLayout(true));
    // The same popup reference must be dismissed once 9-key pinyin is chosen again.
    assertFalse(board.isShowing());
  }

  /** The columns from the first to the last opaque pixel of a key's face, from the row top down. */
  private static int[] ink(Keyboard.Key key, int top) {
    // The key's icon must be a BitmapDrawable; any other drawable fails the cast.
    Bitmap face = ((BitmapDrawable) key.icon).getBitmap();
    // The minimum starts at the width and the maximum at -1, so a face with no opaque pixel gives
    // {width, -1}, a negative span.
    int[] ink = {face.getWidth(), -1};
    for (int y = top; y < face.getHeight(); y++) {
      for (int x = 0; x < face.getWidth(); x++) {
        // Only fully opaque pixels count, so anti-aliased edges do not widen the span.
        if (Color.alpha(face.getPixel(x, y)) == 255) {
          ink[0] = Math.min(ink[0], x);
          ink[1] = Math.max(ink[1], x);
        }
      }
    }
    return ink;
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void thePinyinKeypadShowsItsLettersAndTheSpaceKeysArrowsLieBesideItsLabel() {
    LatinIME ime = ImeHarness.start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    // Both keypad styles, 0 and 1, are built and checked in turn.
    for (int style = 0; style < 2; style++) {
      ime.switchKeyboardWithLayout(LatinIME.TYPE_PINYIN_9, style, false);
      // Below the digit, each key shows its letters, wider than a stroke hint.
      for (char digit = '2'; digit <= '9'; digit++) {
        Keyboard.Key key = ImeHarness.key(ime, digit);
        // Scanning from a third of the key's height skips the digit at the top, so the span
        // measures the letters beneath it.
        int[] letters = ink(key, key.height / 3);
        // With integer division, a 120 px key needs letters spanning more than 30 px.
        assertTrue(digit + " in style " + style, letters[1] - letters[0] > key.width / 4);
      }
    }
    // The space key's scroll arrows lie in the gaps beside its label.
    int[] label = ink(ImeHarness.key(ime, ' '), 0);
    LatinKeyboard keyboard = (LatinKeyboard) ime.inputView.getKeyboard();
    // The arrows are private drawables read by reflection; the left one must end before the first
    // inked column and the right one start after the last.
    assertTrue(ReflectionHelpers.<Drawable>getField(keyboard, "scrollLeftArrow").getBounds().right < label[0]);
    assertTrue(ReflectionHelpers.<Drawable>getField(keyboard, "scrollRightArrow").getBounds().left > label[1]);
  }

  /**
   * Counts distinct ARGB values in rows top to bottom - 1 across the full width; a single flat
   * fill would give 1.
   */
  private static int colours(Bitmap picture, int top, int bottom) {
    Set<Integer> colours = new HashSet<>();
    for (int y = top; y < bottom; y++) {
      for (int x = 0; x < picture.getWidth(); x++) {
        colours.add(picture.getPixel(x, y));
      }
    }
    return colours.size();
  }

  @Test
  @Config(qualifiers = "w360dp-h640dp-xhdpi")
  @GraphicsMode(GraphicsMode.Mode.NATIVE)
  public void theWindowShowsTheBarAtItsStripHeightOverTheKeysAtTheScreensBottomAndATouchOnAKeyTypesIt() {
    EditText editor = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = ImeHarness.start(editor);
    View window = ImeHarness.window(ime);
    View bar = ime.getCandidateContainer();
    View keys = ime.getKeyboardView();
    int strip = ime.getResources().getDimensionPixelSize(com.brinotro.octopusime.R.dimen.candidate_strip_height);
    assertEquals(strip, bar.getHeight());
    assertEquals(LatinIME.getKeyboardHeight(), keys.getHeight());
    int[] barAt = new int[2];
    int[] keysAt = new int[2];
    bar.getLocationOnScreen(barAt);
    keys.getLocationOnScreen(keysAt);
    // The keys must start exactly where the strip ends, with no gap or overlap.
    assertEquals(barAt[1] + strip, keysAt[1]);
    // The keys' bottom edge must meet the screen's height in pixels, so the keyboard sits at the
    // bottom.
    assertEquals(ime.getResources().getDisplayMetrics().heightPixels, keysAt[1] + keys.getHeight());
    assertEquals(strip + keys.getHeight(), window.getHeight());

    // Drawn, the bar shows its tools and the keys their labels.
    Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
    window.draw(new Canvas(picture));
    // More than 20 colours in each band shows that tools and labels were drawn, not just
    // backgrounds.
    assertTrue(colours(picture, 0, strip) > 20);
    assertTrue(colours(picture, strip, window.getHeight()) > 20);

    // Touched where they show: 符号 below the symbol column, a symbol, and back to the keypad, whose
    // keys beside the column compose pinyin.
    ImeHarness.tap(ime, -2, false);
    ImeHarness.tap(ime, 0xFF01, false);
    ImeHarness.tap(ime, -2, false);
    // On the keypad n and o lie on 6, i and h on 4, a on 2, so 64426 spells ni'hao.
    ImeHarness.type(ime, "64426");
    // The editor's text includes the composing span, so the uncommitted pinyin follows the
    // committed ！.
    assertEquals("！ni'hao", editor.getText().toString());
  }
}
