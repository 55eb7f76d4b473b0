/*
 * Exercises the panels the keyboard opens from its toolbar items and from the candidate bar's
 * function button. These are the emoji panel, edit panel, settings grid, theme popup, phrase list,
 * height scaler, tutorial and function menu, plus key sound, vibration and scene words. Each test
 * starts the service through ImeHarness, opens a panel by clicking a toolbar item or touching the
 * function button, clicks views in the latest popup or dialog, then checks the editor,
 * AppSettings, the engine or the next started activity. Work that ends off the main thread is
 * waited for with ServerJobs.await, and main-looper work runs through idle. Static flags and
 * singletons are reset before the tests that depend on them.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.os.Vibrator;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.util.SparseArray;

import com.brinotro.chocolateime.account.SoundEffect;
import com.brinotro.chocolateime.account.ToolListSortStore;
import com.brinotro.chocolateime.activity.SettingActivity;
import com.brinotro.chocolateime.activity.SoundSettingActivity;
import com.brinotro.chocolateime.activity.SymbolEditActivity;
import com.brinotro.chocolateime.activity.ThemeBaseActivity;
import com.brinotro.chocolateime.activity.ThemeSelectionActivity;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.CommonSettingPopup;
import com.brinotro.chocolateime.view.ThemeSelectionPopup;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.SogouTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.view.candidatelayout.CandidateRegionView;
import com.brinotro.octopusime.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The keyboard's toolbar panels, settings panel, tutorials and feedback, each opened by the
 * toolbar's own item or the candidate bar's function button.
 */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LatinIMEPanelsTest {

  /**
   * Set by startKeyboard. The tutorial test builds the service another way and leaves it unset.
   */
  private EditText editor;
  private LatinIME ime;

  /** Starts the keyboard on an editor holding text, in the service's own window. */
  private LatinIME startKeyboard(String text) {
    editor = ImeHarness.editor(InputType.TYPE_CLASS_TEXT);
    // Set before ImeHarness.start, so the text is already in the editor when input starts on its
    // connection.
    editor.setText(text);
    ime = ImeHarness.start(editor);
    return ime;
  }

  /** The keyboard after the toolbar's first showing, when its items take touches. */
  private LatinIME startToolbar(String text) {
    // Set before the keyboard starts, so the flag is in place by the toolbar's first showing.
    AppSettings.setTopAnimationAction(false);
    return startKeyboard(text);
  }

  private static void idle() {
    // Runs every main-looper task already due, without moving the clock.
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static PopupWindow latestPopup() {
    return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
  }

  /**
   * Depth-first search that checks the view itself before its children, in child order, and
   * returns the first match of the type; null when none matches.
   */
  private static <T extends View> T find(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return type.cast(view);
    }
    if (view instanceof ViewGroup) {
      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
        T found = find(((ViewGroup) view).getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  private String nextScreen() {
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    // Each call takes one intent from Robolectric's queue of started activities, so repeated
    // checks see only what was started since; null when nothing was.
    return intent == null ? null : intent.getComponent().getClassName();
  }

  /** The settings panel, opened by a touch on the candidate bar's function button. */
  private GridView openSettingsPanel() {
    // A down and an up 50 ms apart at (1, 1), a tap inside the button's bounds, fed straight to
    // the button's touch handling.
    View button = ime.candidateContainer.functionButton;
    long now = android.os.SystemClock.uptimeMillis();
    button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
    button.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 50, android.view.MotionEvent.ACTION_UP, 1, 1, 0));
    idle();
    // Fails unless the settings popup is the latest popup and open; the grid is the first GridView
    // found in its content.
    assertTrue(latestPopup() instanceof CommonSettingPopup && latestPopup().isShowing());
    return find(latestPopup().getContentView(), GridView.class);
  }

  private static void pick(GridView grid, int position) {
    // Builds a fresh item view from the adapter and clicks it, so only a listener set on that item
    // view reacts, not the grid's item-click listener.
    grid.getAdapter().getView(position, null, grid).performClick();
    idle();
  }

  // ---- Emoji, emoticon and GIF panel (toolbar 2) ----

  @Test
  public void anEmoticonPickedOnTheEmojiPanelsEmoticonPageIsTyped() {
    startToolbar("");
    // Toolbar item 2 opens the emoji panel as the latest popup.
    ImeHarness.tool(ime, 2).performClick();
    View panel = latestPopup().getContentView();
    // The page tabs: emoticons, emoji, GIFs.
    ViewGroup tabs = (ViewGroup) ((ViewGroup) panel.findViewById(R.id.emoji_layout_title_selector)).getChildAt(0);
    // callOnClick runs the first tab's listener directly, without a touch.
    tabs.getChildAt(0).callOnClick();
    // It covers the bar and the keys.
    assertEquals(ImeHarness.window(ime).getHeight(), latestPopup().getHeight());

    CandidateRegionView selector = (CandidateRegionView) panel.findViewById(R.id.emoji_layout_selector);
    // The pack names on the selector, in order.
    assertEquals("[最近, 开心, 难过, 惊讶, 其他]", selector.getItems().toString());
    // Nothing used yet, so the first pack shows.
    CandidateView emoticons = (CandidateView) panel.findViewById(R.id.candidate_layout_main);
    assertTrue(emoticons.candidates.toString(), emoticons.candidates.toString().contains("^_^"));
    String first = emoticons.candidates.get(0).toString();
    // Touches the candidate where its strip lays it out, so the strip's own touch handling commits
    // it.
    ImeHarness.pick(emoticons, 0);
    assertEquals(first, editor.getText().toString());
  }

  // ---- Edit panel (toolbar 1) and key feedback ----

  @Test
  public void theEditPanelMovesTheCursorAndSelectsAll() {
    startToolbar("hello");
    // Toolbar item 1 opens the edit panel. Moving to the start puts the cursor at 0, and select
    // all then spans all five characters of hello.
    ImeHarness.tool(ime, 1).performClick();
    View panel = latestPopup().getContentView();
    panel.findViewById(R.id.imgbtn_left_all).performClick();
    assertEquals(0, editor.getSelectionStart());
    panel.findViewById(R.id.btn_select_all).performClick();
    assertEquals(0, editor.getSelectionStart());
    assertEquals(5, editor.getSelectionEnd());
  }

  @Test
  public void aKeyPressPlaysTheChosenKeySoundAndVibratesAtTheChosenStrength() {
    startKeyboard("hello");
    // These settings change after the keyboard has started, and the next key press picks them up.
    AppSettings.setSoundOn(true);
    AppSettings.setVibrateOn(true);
    // Strength 3 is the index into SoundSettingActivity.STRENGTH_LEVELS whose duration the
    // vibrator is checked against.
    AppSettings.setKeyboardVibrate(3);
    // The sound screen's pick.
    for (SoundEffect effect : SoundEffect.getAllEffects()) {
      // Applies each effect whose sound resource is the dog sound, making it the key sound.
      if (effect.getSoundResId() == R.raw.dog) {
        effect.apply();
      }
    }
    ImeHarness.tap(ime, ' ', false);

    // The player's private pool, read by reflection so its shadow can report which resources were
    // played.
    SoundPool pool = ReflectionHelpers.getField(ime.getSoundPlayer(), "soundPool");
    assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.dog));
    // Only the chosen resource played; the other sound did not.
    assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.iphone));
    Vibrator vibrator = (Vibrator) ime.getSystemService(android.content.Context.VIBRATOR_SERVICE);
    assertEquals(SoundSettingActivity.STRENGTH_LEVELS[3], shadowOf(vibrator).getMilliseconds());
  }

  @Test
  public void withSoundAndVibrationOffAKeyPressIsSilent() {
    startKeyboard("hello");
    AppSettings.setSoundOn(false);
    AppSettings.setVibrateOn(false);
    ImeHarness.tap(ime, ' ', false);
    SoundPool pool = ReflectionHelpers.getField(ime.getSoundPlayer(), "soundPool");
    assertFalse(shadowOf(pool).wasResourcePlayed(R.raw.iphone));
    Vibrator vibrator = (Vibrator) ime.getSystemService(android.content.Context.VIBRATOR_SERVICE);
    // With vibration off, the key press started no vibration.
    assertFalse(shadowOf(vibrator).isVibrating());
  }

  @Test
  public void aCustomKeySoundIsTheOnePlayed() throws Exception {
    // A standalone player outside the service, so only its own custom-sound path is checked.
    KeySoundPlayer player = new KeySoundPlayer(RuntimeEnvironment.getApplication());
    player.setCustomSound(R.raw.dog);
    SoundPool pool = ReflectionHelpers.getField(player, "soundPool");
    // The sounds load on threads of their own.
    for (int i = 0; i < 100 && !shadowOf(pool).wasResourcePlayed(R.raw.dog); i++) {
      Thread.sleep(20);
      player.playSound(KeySoundPlayer.SOUND_DEFAULT);
    }
    assertTrue(shadowOf(pool).wasResourcePlayed(R.raw.dog));
  }

  // ---- The settings panel (button_function1) ----

  @Test
  public void nightModeFromTheSettingsPanelDimsTheKeyboardAndComesBack() {
    startToolbar("");
    // Position 4 of the settings grid; picked twice, it turns night mode on, then off again.
    pick(openSettingsPanel(), 4);
    assertTrue(AppSettings.isNightMode());
    assertNotNull(UiUtils.getColorFilter());
    // While night mode is on, the filter level is the negated night black value; off, it is 0 with
    // no filter.
    assertEquals(-AppSettings.getNightModeBlackValue(), UiUtils.getColorFilterLevel());

    pick(openSettingsPanel(), 4);
    assertFalse(AppSettings.isNightMode());
    assertEquals(null, UiUtils.getColorFilter());
    assertEquals(0, UiUtils.getColorFilterLevel());
  }

  @Test
  public void traditionalChineseFromTheSettingsPanelTurnsTheEnginesOutputOnAndOff() {
    startToolbar("");
    // Position 5; both the stored switch and the engine's native conversion flag follow each pick.
    pick(openSettingsPanel(), 5);
    assertTrue(AppSettings.isTcInputSwitcherStatus());
    assertTrue(Engine.isNeedTransSc2TcNative());
    pick(openSettingsPanel(), 5);
    assertFalse(Engine.isNeedTransSc2TcNative());
  }

  @Test
  public void theSettingsPanelOpensTheThemeAndSettingsScreens() {
    startToolbar("");
    // Positions 0 and 7 each start a screen. nextScreen consumes each intent, so the second check
    // sees only the second start.
    pick(openSettingsPanel(), 0);
    assertEquals(ThemeSelectionActivity.class.getName(), nextScreen());
    pick(openSettingsPanel(), 7);
    assertEquals(SettingActivity.class.getName(), nextScreen());
  }

  // ---- Theme popup (toolbar 6) ----

  private static int position(GridView grid, String signature) {
    // Linear search of the adapter's themes by signature. It returns -1 when absent, which the
    // waits below treat as not loaded yet.
    for (int i = 0; i < grid.getAdapter().getCount(); i++) {
      if (signature.equals(((CustomThemeEntity) grid.getAdapter().getItem(i)).getSignature())) {
        return i;
      }
    }
    return -1;
  }

  @Test
  public void aThemePickedInTheKeyboardsThemePopupIsDrawnAndRemembered() throws Exception {
    // Starts from another built-in theme, so the pick below changes which KeyboardTheme instance
    // is drawn.
    AppSettings.setKeyboardThemeSignature(ThemeManager.BuiltInThemeIds.OCTOPUS_ID);
    // No theme or symbol screen that an earlier test left resumed is in front (the flags are static).
    ReflectionHelpers.setStaticField(ThemeBaseActivity.class, "tryingTheme", false);
    ReflectionHelpers.setStaticField(SymbolEditActivity.class, "activityResumed", false);
    startToolbar("");
    ImeHarness.tool(ime, 6).performClick();
    PopupWindow popup = latestPopup();
    assertTrue(popup instanceof ThemeSelectionPopup && popup.isShowing());
    GridView grid = find(popup.getContentView(), GridView.class);
    // The grid fills asynchronously; the wait polls until the entry to pick is present.
    ServerJobs.await("the recent themes", () -> position(grid, ThemeManager.BuiltInThemeIds.SOGOU_ID) >= 0);
    int sogou = position(grid, ThemeManager.BuiltInThemeIds.SOGOU_ID);
    assertFalse(KeyboardTheme.getInstance() instanceof SogouTheme);
    grid.getAdapter().getView(sogou, null, grid).performClick();
    // Applying the theme finishes off the main thread, so the instance is awaited before the
    // stored signature is checked.
    ServerJobs.await("the theme", () -> KeyboardTheme.getInstance() instanceof SogouTheme);
    assertTrue(KeyboardTheme.getInstance() instanceof SogouTheme);
    assertEquals(ThemeManager.BuiltInThemeIds.SOGOU_ID, AppSettings.getKeyboardThemeSignature());
  }

  @Test
  public void aThemeWhoseDownloadFailsInTheKeyboardsThemePopupBringsTheGridBack() throws Exception {
    // A saved theme marked as downloaded, whose file the test never writes and whose URL nothing
    // answers, so picking it forces a download that fails.
    CustomThemeEntity missing = new CustomThemeEntity();
    missing.setSignature("theme.missing");
    missing.setName("Missing");
    missing.setFileName("theme.missing.ssf");
    // No server answers on this port.
    missing.setUrl("http://127.0.0.1:1/theme.missing.ssf");
    missing.setDownloaded(true);
    // Given an apply time, so it is listed among the recent themes the grid shows.
    missing.applyTime = new java.util.Date();
    com.brinotro.chocolateime.theme.ThemeManager.saveTheme(missing);
    ReflectionHelpers.setStaticField(ThemeBaseActivity.class, "tryingTheme", false);
    ReflectionHelpers.setStaticField(SymbolEditActivity.class, "activityResumed", false);
    startToolbar("");
    ImeHarness.tool(ime, 6).performClick();
    PopupWindow popup = latestPopup();
    GridView grid = find(popup.getContentView(), GridView.class);
    ServerJobs.await("the recent themes", () -> position(grid, "theme.missing") >= 0);
    grid.getAdapter().getView(position(grid, "theme.missing"), null, grid).performClick();
    // Confirms the dialog that picking this theme raises, which starts the download.
    ServerJobs.clickDialogButton(R.id.positiveButton);
    // The grid hides while the download runs. It comes back on failure, with the popup still open.
    assertEquals(View.GONE, grid.getVisibility());
    ServerJobs.await("the download's failure", () -> grid.getVisibility() == View.VISIBLE);
    assertTrue(popup.isShowing());
    // The failure is told, naming the theme.
    assertTrue(org.robolectric.shadows.ShadowToast.getTextOfLatestToast().contains("Missing"));
  }

  // ---- Custom phrases ----

  @Test
  public void aSavedPhrasePickedInThePhrasePanelAfterTheDateAndTimeIsTyped() {
    startToolbar("");
    // Saved before the panel opens. The list then has four rows: the phrase at index 2 and the add
    // entry at index 3.
    CustomPhraseStore.getInstance().addPhrase(new com.brinotro.chocolateime.account.ProfileEntry(0, "see you soon", 0));
    pick(openSettingsPanel(), 2);
    ListView list = (ListView) latestPopup().getContentView().findViewById(R.id.custom_word_listview);
    assertEquals(4, list.getAdapter().getCount());
    assertEquals("see you soon", list.getAdapter().getItem(2));
    assertEquals(LatinIME.ADD_CUSTOM_WORD_FLAG, list.getAdapter().getItem(3));
    // Clicking the row's own view commits the phrase into the empty editor.
    list.getAdapter().getView(2, null, list).performClick();
    assertEquals("see you soon", editor.getText().toString());
  }

  // ---- Resizing the keyboard ----

  private static void touch(View target, int action, float x, float y) {
    // All three events share time 0; only their coordinates differ.
    android.view.MotionEvent event = android.view.MotionEvent.obtain(0, 0, action, x, y, 0);
    target.dispatchTouchEvent(event);
    event.recycle();
  }

  @Test
  public void draggingTheHeightArrowFromTheSettingsPanelMakesTheKeysTallerAndItStaysWhileTheBarKeepsItsHeight() {
    startToolbar("");
    // The static height before scaling; the drag below should add exactly up pixels to it.
    int before = LatinIME.getKeyboardHeight();
    int bar = ime.getCandidateContainer().getHeight();
    pick(openSettingsPanel(), 6);
    View scale = latestPopup().getContentView();
    // Draws the scale view once onto a bitmap before any touch; the bitmap is at least 1 by 1
    // because createBitmap rejects a zero size.
    scale.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(
        Math.max(1, scale.getWidth()), Math.max(1, scale.getHeight()), android.graphics.Bitmap.Config.ARGB_8888)));
    View window = scale.getRootView();
    // The drag starts at the centre of the top region whose bounds LatinIME reports.
    int x = (LatinIME.getTopRegionX()[0] + LatinIME.getTopRegionX()[1]) / 2;
    int y = (LatinIME.getTopRegionY()[0] + LatinIME.getTopRegionY()[1]) / 2;
    // Drags 10 pixels past the default height range, e.g. a range of 100 drags up by 110, so the
    // height grows by 110 and the stored offset becomes -110.
    int up = LatinIME.getDefaultHeightRange() + 10;
    touch(window, android.view.MotionEvent.ACTION_DOWN, x, y);
    touch(window, android.view.MotionEvent.ACTION_MOVE, x, y - up);
    touch(window, android.view.MotionEvent.ACTION_UP, x, y - up);

    // The static height changes at once, and the stored offset is the drag's negative.
    assertEquals(before + up, LatinIME.getKeyboardHeight());
    assertEquals(-up, AppSettings.getOffsetValue(AppSettings.offset, 0));
    // The window's next layout pass.
    idle();
    // The view and its keyboard take the new height only after the layout pass the idle ran.
    assertEquals(before + up, ime.getKeyboardView().getHeight());
    assertEquals(before + up, ime.getKeyboardView().getKeyboard().getHeight());
    // The resize leaves the candidate bar's height unchanged.
    assertEquals(bar, ime.getCandidateContainer().getHeight());
  }

  // ---- Tutorials ----

  @Test
  @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
  public void theFirstShowingOpensTheTutorialOverTheKeyboardAndItsCloseButtonEndsIt() throws Exception {
    // Created without showing, so the tool list can be changed before the toolbar's first showing.
    ime = ImeHarness.create();
    // Three tools, as the tool sort screen leaves them, fit the toolbar, so its first showing ends
    // without sliding.
    ToolListSortStore store = ToolListSortStore.getInstance();
    SparseArray<ToolListSortStore.ToolListItem> tools = store.loadToolList();
    // Unchecks every tool from index 3 onward, leaving only the first three added.
    for (int i = 3; i < tools.size(); i++) {
      tools.get(i).setAddStatus(false);
    }
    store.saveToolList(tools);
    ImeHarness.show(ime, ImeHarness.editor(InputType.TYPE_CLASS_TEXT));
    // Runs the toolbar's width check by hand; with this tool list it is followed by the tutorial
    // opening as the latest popup.
    ime.candidateContainer.secondLevelMenu.checkWidthAndAnimate();
    idle();
    PopupWindow course = latestPopup();
    assertTrue(course.isShowing());
    assertTrue(ime.isLittleCourseActive());
    // It reaches from the keys' top to the screen's bottom, and 1dp more.
    assertEquals(ime.getKeyboardView().getHeight() + UiUtils.dpToPixels(1), course.getHeight());
    // Its frame around the keys leaves the text inside it to be read.
    android.graphics.drawable.Drawable frame =
        course.getContentView().findViewById(R.id.view_little_course_high_light).getBackground();
    android.graphics.Bitmap picture = android.graphics.Bitmap.createBitmap(60, 60, android.graphics.Bitmap.Config.ARGB_8888);
    frame.setBounds(0, 0, 60, 60);
    frame.draw(new android.graphics.Canvas(picture));
    // The frame's centre pixel is fully transparent.
    assertEquals(0, android.graphics.Color.alpha(picture.getPixel(30, 30)));

    // The scene page's demo. Its hint hand stays half a second after each move, on the clock
    // rather than by holding the thread; a touch then pauses the demo, and continue resumes it.
    find(course.getContentView(), android.support.v4.view.ViewPager.class).setCurrentItem(3);
    idle();
    // The tutorial's window object, held in a static field, whose private views and step counter
    // are read by reflection.
    Object window = CandidateViewTopContainer.popWindow;
    ReflectionHelpers.<View>getField(window, "sceneStartLayout").performClick();
    View hand = ReflectionHelpers.getField(window, "sceneHand");
    Object hint = ReflectionHelpers.getField(window, "hintMoveAnim");
    // Waits for the hand to start the hint move animation, then for that animation to end; the
    // hand is still visible afterwards.
    ServerJobs.await("the hint's move", () -> hand.getAnimation() == hint);
    ServerJobs.await("the move's end", () -> hand.getAnimation() != hint);
    assertEquals(View.VISIBLE, hand.getVisibility());
    ReflectionHelpers.<View>getField(window, "sceneScroll")
        .dispatchTouchEvent(android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 1, 1, 0));
    // After a touch on the scroll area, three seconds of clock pass with the step still at 3, so
    // the demo is paused.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
    assertEquals(3, (int) ReflectionHelpers.getField(window, "sceneStep"));
    View again = ReflectionHelpers.getField(window, "showAgainLayout");
    // Continue resumes the demo: the step reaches 4 and the hand runs the hint move again.
    again.performClick();
    ServerJobs.await("the last step's move", () -> (int) ReflectionHelpers.getField(window, "sceneStep") == 4 && hand.getAnimation() == hint);
    ServerJobs.await("the move's end", () -> hand.getAnimation() != hint);
    assertEquals(View.VISIBLE, hand.getVisibility());
    // Half a second of clock after that move ends, the hand is hidden.
    shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(500));
    assertEquals(View.GONE, hand.getVisibility());
    // The last step offers to show the demo again.
    assertEquals(View.VISIBLE, again.getVisibility());

    // Close ends the tutorial and dismisses its popup.
    course.getContentView().findViewById(R.id.btn_little_course_close).performClick();
    idle();
    assertFalse(ime.isLittleCourseActive());
    assertFalse(course.isShowing());
  }

  // ---- Screens, menus and dialogs the keyboard opens ----

  @Test
  public void theMusicItemsDialogOpensTheMusicKeyboardsPage() {
    startToolbar("");
    // Position 1 opens a dialog; its list item at position 1 starts the sound screen on the music
    // tab.
    pick(openSettingsPanel(), 1);
    android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ListView items = find(dialog.findViewById(android.R.id.content), ListView.class);
    // Position 1 and id 1, with no item view.
    items.performItemClick(null, 1, 1);
    Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    assertEquals(com.brinotro.chocolateime.activity.SoundSelectActivity2.class.getName(),
        intent.getComponent().getClassName());
    assertEquals(com.brinotro.chocolateime.activity.SoundSelectActivity2.TAB_MUSIC,
        intent.getIntExtra(com.brinotro.chocolateime.activity.SoundSelectActivity2.SAVED_TAB_KEY, -1));
  }

  @Test
  public void theFunctionMenuOpensTheAboutScreenAndTheSystemsInputMethods() {
    startToolbar("");
    // A long click on the function button opens a dialog with five items; item 2 starts the about
    // screen.
    ime.candidateContainer.functionButton.performLongClick();
    android.app.Dialog menu = org.robolectric.shadows.ShadowDialog.getLatestDialog();
    ListView items = find(menu.findViewById(android.R.id.content), ListView.class);
    assertEquals(5, items.getAdapter().getCount());
    items.performItemClick(null, 2, 2);
    assertEquals(com.brinotro.chocolateime.activity.AboutActivity.class.getName(), nextScreen());

    // The menu is opened again, and its list is looked up anew from the latest dialog before item
    // 4 is picked.
    ime.candidateContainer.functionButton.performLongClick();
    items = find(org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(android.R.id.content), ListView.class);
    items.performItemClick(null, 4, 4);
    // Item 4 starts the system's input method settings by action, not by component.
    assertEquals(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS,
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getAction());
  }

  // ---- Scene words ----

  @Test
  public void aWordWhoseUploadFailedIsStillLearnedAsASceneWordAndTheSceneScreenClearsIt() throws Exception {
    startKeyboard("");
    // No network: the upload is kept for later, and the word is offered here meanwhile.
    new CachedWordUploadListener(ime).onResult(500, new com.brinotro.chocolateime.cloudword.WordUploadManager.UploadRequest(
        30.2f, 120.1f, "西湖", "西湖", "xi'hu", null));
    // Runs any main-looper work the listener queued, before the engine is read.
    idle();
    // The native scene word data is decoded as UTF-16LE bytes; the word is present after a failed
    // upload.
    assertTrue(new String(Engine.getInstance().getSceneWordDataNative(), "UTF-16LE").contains("西湖"));

    // After LatinIME.setSensitiveWords, the word is gone from the same data.
    LatinIME.setSensitiveWords();
    assertFalse(new String(Engine.getInstance().getSceneWordDataNative(), "UTF-16LE").contains("西湖"));
  }
}
