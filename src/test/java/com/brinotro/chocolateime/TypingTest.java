package com.brinotro.chocolateime;

import static com.brinotro.chocolateime.ImeHarness.pick;
import static com.brinotro.chocolateime.ImeHarness.start;
import static com.brinotro.chocolateime.ImeHarness.tap;
import static com.brinotro.chocolateime.ImeHarness.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.BaseInputConnection;
import android.widget.EditText;
import android.widget.GridView;

import com.brinotro.chocolateime.activity.InputSettingsActivity;
import com.brinotro.chocolateime.activity.SettingSymbolEditActivity;
import com.brinotro.chocolateime.activity.SymbolEditActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;
import com.brinotro.octopusime.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.List;

/**
 * Typing into an editor through the keyboard the service shows, read back from the editor. The
 * screen is a phone's, where the keyboard's third of the height holds its four rows of keys.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h760dp")
public class TypingTest {

  private static String composing(EditText editText) {
    int start = BaseInputConnection.getComposingSpanStart(editText.getText());
    int end = BaseInputConnection.getComposingSpanEnd(editText.getText());
    return start < 0 ? "" : editText.getText().subSequence(start, end).toString();
  }

  @Test
  public void pinyinOnTheQwertyKeyboard() {
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);

    type(ime, "nihao");
    assertEquals("ni'hao", composing(editText));
    assertEquals("你好", ime.candidateView.candidates.get(0).toString());
    pick(ime.candidateView, 0);
    assertEquals("你好", editText.getText().toString());

    // Space takes the first candidate; delete edits the composing input; enter commits the letters.
    type(ime, "zhong");
    tap(ime, ' ', false);
    type(ime, "wenx");
    tap(ime, -5, false);
    assertEquals("wen", composing(editText));
    tap(ime, 10, false);
    assertEquals("你好中wen", editText.getText().toString());
  }

  @Test
  public void pinyinOnTheKeypadWithItsSpellings() {
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);

    // The spellings stand in the column beside the keys, the candidates on the bar over them.
    type(ime, "64426");
    assertEquals("ni'hao", composing(editText));
    CandidateView column = ime.getKeyboardContainer().findViewById(R.id.candidatesVert);
    List<CharSequence> spellings = column.candidates;
    assertTrue(spellings.toString(), spellings.contains("mi"));
    assertTrue(ime.candidateView.getHeight() > 0 && ime.candidateView.candidates.contains("你好"));

    // The spelling fixes the first syllable; its words follow, and the column has its symbols again.
    pick(column, spellings.indexOf("mi"));
    assertTrue(composing(editText), composing(editText).startsWith("mi'"));
    String word = ime.candidateView.candidates.get(0).toString();
    pick(ime.candidateView, 0);
    assertEquals(word, editText.getText().toString());
    assertEquals("", composing(editText));
    assertEquals("，", column.candidates.get(0).toString());

    // With the column hidden, the selector shows the spellings in a row over the candidates.
    AppSettings.setHideLeftVertCandidate(true);
    ime.reloadKeyboard();
    type(ime, "26");
    CandidateRegionView selector = ime.candidateContainer.findViewById(R.id.candidate_layout_selector);
    assertTrue(ImeHarness.shown(selector) && selector.getItems().contains("an"));
    assertTrue(ime.candidateView.getHeight() > 0 && !ImeHarness.shown(column));
  }

  @Test
  public void strokesOnTheStrokeKeyboard() {
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);
    ime.switchKeyboard(LatinIME.TYPE_STROKE, false);

    // 中: vertical, turning, horizontal, vertical.
    type(ime, "2512");
    assertEquals("丨乛一丨", composing(editText));
    tap(ime, ' ', false);
    assertEquals("中", editText.getText().toString());
  }

  @Test
  public void theKeysDrawnDigitsAndPinyinDoWhatTheySay() {
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);
    assertEquals("数字", ImeHarness.key(ime, LatinKeyboardView.KEYCODE_NAV_111).label);
    tap(ime, LatinKeyboardView.KEYCODE_NAV_111, false);
    assertTrue(ime.keyboardSwitcher.isDigitLayout(null));
    type(ime, "5");
    tap(ime, LatinKeyboardView.KEYCODE_CANCEL, false);

    // On the stroke keyboard, 拼音 leaves what was typed and goes back to the pinyin keypad.
    ime.switchKeyboard(LatinIME.TYPE_STROKE, false);
    type(ime, "2512");
    tap(ime, ' ', false);
    assertEquals("拼音", ImeHarness.key(ime, LatinKeyboardView.KEYCODE_NAV_109).label);
    tap(ime, LatinKeyboardView.KEYCODE_NAV_109, false);
    assertTrue(ime.keyboardSwitcher.isNineKeyLayout(null, true) && !ime.isStrokeLayout(true));
    assertEquals("5中", editText.getText().toString());
  }

  @Test
  public void englishWithSuggestionsShiftAndCapsLock() {
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);
    // The Chinese/English key; English takes the settings' QWERTY keyboard.
    tap(ime, -122, false);
    assertFalse(ime.isChineseMode());

    type(ime, "hel");
    assertEquals("hel", composing(editText));
    pick(ime.candidateView, ime.candidateView.candidates.indexOf("hello"));
    tap(ime, ' ', false);
    tap(ime, -1, false);
    type(ime, "w");
    tap(ime, -1, false);
    tap(ime, -1, false);
    type(ime, "ok");
    tap(ime, -1, false);
    type(ime, "s");
    tap(ime, ' ', false);
    assertEquals("hello WOKs ", editText.getText().toString());

    // The 9-key keyboard spells with the digits.
    ime.switchKeyboard(LatinIME.TYPE_ENGLISH_9, false);
    type(ime, "43556");
    pick(ime.candidateView, ime.candidateView.candidates.indexOf("hello"));
    assertEquals("hello WOKs hello", editText.getText().toString());
  }

  @Test
  public void emailUrlAndPasswordFieldsGetTheirKeyboards() {
    EditText email = ImeHarness.editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    LatinIME ime = start(email);
    type(ime, "me");
    tap(ime, LatinKeyboardView.KEYCODE_CHAR_LABEL, false);
    type(ime, "qq");
    tap(ime, LatinKeyboardView.KEYCODE_CHAR_LABEL_SHIFT, false);
    assertEquals("me@qq.com", email.getText().toString());

    EditText url = ImeHarness.editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_URI);
    ImeHarness.startInput(ime, url);
    tap(ime, LatinKeyboardView.KEYCODE_CHAR_LABEL, false);
    type(ime, "qq");
    tap(ime, LatinKeyboardView.KEYCODE_CHAR_LABEL_SHIFT, false);
    assertEquals("www.qq.com", url.getText().toString());

    EditText password = ImeHarness.editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
    ImeHarness.startInput(ime, password);
    type(ime, "ab");
    assertEquals("", composing(password));
    assertEquals("ab", password.getText().toString());
  }

  @Test
  public void digitsSymbolsAndPunctuation() {
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);

    // Digits, and back to the pinyin keypad.
    tap(ime, LatinKeyboardView.KEYCODE_NUMBER_TOGGLE, false);
    type(ime, "12");
    // A long press on a digit types its symbol.
    tap(ime, '6', true);
    tap(ime, LatinKeyboardView.KEYCODE_CANCEL, false);
    assertTrue(ime.keyboardSwitcher.isNineKeyLayout(null, true) && !ime.keyboardSwitcher.isDigitLayout(null));

    // The keypad's 1 key lists the Chinese punctuation, as does the symbol column beside the keys.
    tap(ime, '1', false);
    assertEquals("，", ime.candidateView.candidates.get(0).toString());
    pick(ime.candidateView, 1);
    CandidateView column = ime.getKeyboardContainer().findViewById(R.id.candidatesVert);
    assertTrue(ImeHarness.shown(column));
    pick(column, 0);

    // The symbol keyboard: full-width in Chinese, its second page, and back.
    tap(ime, -2, false);
    tap(ime, 0xFF01, false);
    tap(ime, -1, false);
    tap(ime, -2, false);
    tap(ime, -122, false);
    tap(ime, -2, false);
    tap(ime, '!', false);
    assertEquals("12@。，！!", editText.getText().toString());
  }

  @Test
  public void theSymbolColumnShowsTheListEditedInTheSettings() {
    // Input settings, the 9-key symbols, the Chinese list: two symbols saved.
    InputSettingsActivity input = Robolectric.buildActivity(InputSettingsActivity.class).setup().get();
    input.findViewById(R.id.rel_9key_symbol_edit).performClick();
    Activity lists = Robolectric.buildActivity(SettingSymbolEditActivity.class, shadowOf(input).getNextStartedActivity()).setup().get();
    lists.findViewById(R.id.rel_symbol_edit_cn).performClick();
    Activity editor = Robolectric.buildActivity(SymbolEditActivity.class, shadowOf(lists).getNextStartedActivity()).setup().get();
    ((EditText) editor.findViewById(R.id.symbol_edit_edittext)).setText("【\n】");
    editor.findViewById(R.id.text_symbol_edit_ok).performClick();

    LatinIME ime = start(ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    CandidateView column = ime.getKeyboardContainer().findViewById(R.id.candidatesVert);
    assertEquals("[【, 】]", ImeHarness.words(column));
  }

  @Test
  public void associationAfterACommitAndLearning() {
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);

    type(ime, "zhong");
    tap(ime, ' ', false);
    assertEquals("国", ime.candidateView.candidates.get(0).toString());
    pick(ime.candidateView, 0);
    assertEquals("中国", editText.getText().toString());
    // Association comes once after a composed word (association_mode 0).
    assertTrue(ime.candidateView.candidates.isEmpty());

    type(ime, "shi");
    String word = ime.candidateView.candidates.get(5).toString();
    pick(ime.candidateView, 5);
    type(ime, "shi");
    assertEquals(word, ime.candidateView.candidates.get(0).toString());
  }

  @Test
  public void pagingAndExpandingTheCandidates() {
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    // The toolbar's first-run slide is over.
    AppSettings.setTopAnimationAction(false);
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);
    View right = ime.candidateContainer.findViewById(R.id.candidate_right);
    View left = ime.candidateContainer.findViewById(R.id.candidate_left);

    // Association words page with the arrows.
    type(ime, "zhong");
    tap(ime, ' ', false);
    touch(right);
    ime.candidateView.computeScroll();
    assertTrue(ime.candidateView.getScrollX() > 0);
    touch(left);
    ime.candidateView.computeScroll();
    assertEquals(0, ime.candidateView.getScrollX());

    // While composing, the arrow spreads the candidates over the keys; a pick there folds them.
    type(ime, "shi");
    CandidateView matrix = ime.getKeyboardContainer().findViewById(R.id.candidatesMatrix);
    touch(right);
    assertTrue(ImeHarness.shown(matrix));
    String word = matrix.candidates.get(0).toString();
    assertEquals(ime.candidateView.candidates.get(0).toString(), word);
    pick(matrix, 0);
    assertFalse(ImeHarness.shown(matrix));
    assertEquals("中" + word, editText.getText().toString());
  }

  private static void touch(View view) {
    long now = SystemClock.uptimeMillis();
    view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
    view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  @Test
  public void switchingKeyboardLanguageAndInputMethodAndHiding() {
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);

    // The toolbar's input types: the second is 26-key pinyin.
    ime.candidateContainer.showCandidatePopup(ime.candidateContainer);
    ViewGroup content = ime.candidateContainer.popup.getContentView().findViewById(R.id.popup_content_container);
    GridView grid = (GridView) content.getChildAt(0);
    grid.getAdapter().getView(1, null, grid).performClick();
    assertTrue(ime.keyboardSwitcher.isQwertyLayout(-1, true));
    assertEquals(LatinIME.TYPE_PINYIN_26, AppSettings.getIntWithDefault(AppSettings.chInputType, 0));
    type(ime, "ni");
    tap(ime, ' ', false);

    // The language key of the space bar's gestures goes to English, whose choice is kept.
    ime.onKey(LatinKeyboardView.KEYCODE_LANGUAGE_TOGGLE, null);
    assertFalse(ime.isChineseMode());
    assertEquals("en", ime.getLanguageSetting());
    type(ime, "ok");
    tap(ime, ' ', false);
    assertEquals("你ok ", editText.getText().toString());

    // Another input method is picked in the system's list; the hide key closes the keyboard.
    ime.onKey(LatinKeyboardView.KEYCODE_IME_SWITCH, null);
    ime.onKey(LatinKeyboardView.KEYCODE_IME_HIDE, null);
    assertFalse(LatinIME.isKeyboardVisible());
    assertFalse(ImeHarness.shown(ime.getInputView()));
  }

  @After
  public void restoreCachedSettings() {
    AppSettings.setTopAnimationAction(true);
    AppSettings.setSpaceKeySelectAssociateWord(false);
    AppSettings.setHideLeftVertCandidate(false);
    SymbolEditActivity.clearSymbolFiles();
  }

  @Test
  public void associationFollowsItsSettings() {
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);

    // Closed: nothing follows a commit.
    AppSettings.putInt(AppSettings.association_mode, 2);
    type(ime, "zhong");
    tap(ime, ' ', false);
    assertTrue(ime.candidateView.candidates.isEmpty());

    // Continuous: association follows association; space types a space unless set to pick.
    AppSettings.putInt(AppSettings.association_mode, 1);
    type(ime, "zhong");
    tap(ime, ' ', false);
    pick(ime.candidateView, 0);
    assertFalse(ime.candidateView.candidates.isEmpty());
    tap(ime, ' ', false);
    assertEquals("中中国 ", editText.getText().toString());
    AppSettings.setSpaceKeySelectAssociateWord(true);
    type(ime, "zhong");
    tap(ime, ' ', false);
    tap(ime, ' ', false);
    assertEquals("中中国 中国", editText.getText().toString());
  }

  @Test
  public void composingGivesWayToPartialPicksPunctuationAndDelete() {
    AppSettings.putInt(AppSettings.chInputType, LatinIME.TYPE_PINYIN_26);
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    LatinIME ime = start(editText);

    // A word for part of the input leaves the rest composing.
    type(ime, "nihao");
    pick(ime.candidateView, ime.candidateView.candidates.indexOf("你"));
    assertEquals("hao", composing(editText));
    // Punctuation commits the first candidate before it; the comma key shows the ， it types.
    assertEquals("，", ImeHarness.key(ime, -103).label.toString());
    tap(ime, -103, false);
    assertEquals("你好，", editText.getText().toString());

    // Deleting the whole input closes the candidates; the next delete takes the editor's text.
    type(ime, "ma");
    tap(ime, -5, false);
    tap(ime, -5, false);
    assertTrue(ime.candidateView.candidates.isEmpty());
    tap(ime, -5, false);
    assertEquals("你好", editText.getText().toString());
  }

  @Test
  public void englishStartsInCapitalsWhereTheEditorAsks() {
    EditText editText = ImeHarness.editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    LatinIME ime = start(editText);
    tap(ime, -122, false);
    type(ime, "hi");
    tap(ime, ' ', false);
    type(ime, "yo");
    tap(ime, ' ', false);
    assertEquals("Hi yo ", editText.getText().toString());

    AppSettings.putBoolean(AppSettings.autoCap, false);
    EditText other = ImeHarness.editor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
    ImeHarness.startInput(ime, other);
    type(ime, "hi");
    tap(ime, ' ', false);
    assertEquals("hi ", other.getText().toString());
  }
}
