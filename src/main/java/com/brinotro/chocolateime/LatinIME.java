package com.brinotro.chocolateime;

import android.app.Activity;
import android.app.KeyguardManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.brinotro.chocolateime.account.DeviceInfo;
import com.brinotro.chocolateime.account.SoundEffect;
import com.brinotro.chocolateime.activity.AboutActivity;
import com.brinotro.chocolateime.activity.CustomWordActivity;
import com.brinotro.chocolateime.activity.FeedbackActivity;
import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.activity.PointsLotteryTabActivity;
import com.brinotro.chocolateime.activity.SearchBoxActivity;
import com.brinotro.chocolateime.activity.SettingActivity;
import com.brinotro.chocolateime.activity.SoundSelectActivity2;
import com.brinotro.chocolateime.activity.SoundSettingActivity;
import com.brinotro.chocolateime.activity.SymbolEditActivity;
import com.brinotro.chocolateime.activity.ThemeSelectionActivity;
import com.brinotro.chocolateime.activity.ToolSortActivity;
import com.brinotro.chocolateime.cloudword.CloudWordManager;
import com.brinotro.chocolateime.cloudword.DownloadManager;
import com.brinotro.chocolateime.cloudword.SceneWordManager;
import com.brinotro.chocolateime.crash.CrashHandler;
import com.brinotro.chocolateime.database.DbManager;
import com.brinotro.chocolateime.dbentity.CustomThemeEntity;
import com.brinotro.chocolateime.dbentity.GifEntity;
import com.brinotro.chocolateime.handwriting.HandwritingBoard;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.net.request.HotwordKeyUpdateRequest;
import com.brinotro.chocolateime.sound.KeyboardMusicPlayer;
import com.brinotro.chocolateime.sound.SoundListPlayer;
import com.brinotro.chocolateime.sound.SoundManager;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.update.AppUpdater;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util.RequestSender;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.InputCounter;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.CustomWordPopup;
import com.brinotro.chocolateime.view.LittleCoursePopWindow;
import com.brinotro.chocolateime.view.PopupHelper;
import com.brinotro.chocolateime.view.SymbolsView;
import com.brinotro.chocolateime.view.ThemeManager;
import com.brinotro.chocolateime.view.candidatelayout.CandidateLayout;
import com.brinotro.chocolateime.voice.VoiceInput;
import com.brinotro.octopusime.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collection;
import java.util.List;

/**
 * The input method service. It builds the keyboard and candidate views, picks the keyboard the
 * editor's input type asks for, and holds the sizes, flags and settings the views read.
 * Sizes are in pixels. The keyboard's height offset and its left and right insets are the user's
 * adjustments, kept per orientation in the "offset" preferences.
 */
public class LatinIME extends InputMethodService implements CustomKeyboardView.KeyboardActionListener {


  /** The input types of the keyboard menu: pinyin 9-key and 26-key, stroke, handwriting. */
  static final int TYPE_PINYIN_9 = 1;
  static final int TYPE_PINYIN_26 = 2;
  static final int TYPE_STROKE = 3;
  static final int TYPE_HANDWRITING = 4;
  /** English 9-key and 26-key, URL and email. */
  static final int TYPE_ENGLISH_9 = 6;
  static final int TYPE_ENGLISH_26 = 7;
  static final int TYPE_URL = 8;
  static final int TYPE_EMAIL = 9;
  /** The keyboard state that shows digits (KeyboardSwitcher.resolveCommonLayout). */
  static final int STATE_DIGITS = 2;

  /**
   * Told when the keyboard shows and hides. Registered through addListener.
   */
  public interface LatinIMEListener {
    void onImeShow(LatinIME ime);

    void onImeHide(LatinIME ime);
  }

  /**
   * Told once the engine is initialized and the user's words are loaded.
   */
  public interface EngineReadyListener {
    void onEngineReady();
  }

  /**
   * The visibility of the input window, as the keyboard view reads it.
   */
  public class WindowState {
    public boolean isHidden() {
      return !keyboardShown;
    }
  }

  private static LatinIME instance;
  private static final List<LatinIMEListener> listeners = new ArrayList<LatinIMEListener>();
  private static boolean keyboardShown;
  private static boolean keyboardActive = true;
  private static boolean popupShown;
  private static boolean dialogShowing;
  private static boolean customDialogShowing;
  private static boolean dialogOptionChosen;
  private static boolean unreadHintRefreshed;
  private static DeviceInfo deviceInfo;
  private static Context rootContext;

  // Settings and switches the theme loaders, the keyboard and the screens read and set.
  /** The context the debug toasts of the message handler show in. */
  public static Context LOG_TAG;
  public static AppConfig.BuildType buildType = AppConfig.buildType;
  /** How long cloud input waits after a failed request before it is tried again. */
  public static long cloudRetryDelay = 30 * 1000L;
  public static EngineReadyListener engineReadyListener;
  public static boolean logEnabled = AppConfig.DEBUG;
  public static boolean fileLogEnabled = AppConfig.DEBUG;
  public static boolean frameCountEnabled = AppConfig.profileEnabled;
  public static boolean showCrashDialog = true;
  public static boolean forceUpdateRequired;
  public static boolean needForceUpdate;
  public static boolean newVersionFound;
  public static boolean isSceneSensitiveSupported = true;
  public static boolean darkStyle;
  public static boolean isDefaultTheme = true;
  public static boolean isCustomTheme;
  public static boolean isDownloadedTheme;
  public static boolean isSkinKeyApplied;
  public static boolean isSkinSoundApplied;
  public static boolean isSkinThemeApplied;
  public static boolean skinOptionEnabled = true;
  public static boolean commonColorOptionEnabled = true;
  public static boolean transparencyOptionEnabled = true;
  public static boolean specialThemeBackground;
  public static boolean specialThemeCandidate;
  public static boolean specialThemeKeyStyle;
  public static boolean keyTextShadowEnabled;
  public static boolean superscriptShadowEnabled;
  public static boolean textShadowEnabled;
  public static boolean keyIconUpdateDisabled;
  public static boolean preserveEmptyLetterKeys;
  public static boolean skipUnchangedRedraw;
  public static boolean showEdgeKeys = true;
  /** Keys fill the whole keyboard, with no gaps between them. */
  public static boolean fillMode;
  /** The key whose long press toggles numbers while composing. */
  public static int longPressToggleCode = LatinKeyboardView.KEYCODE_NUMBER_TOGGLE;

  // The service's parts.
  MessageHandler handler;
  Handler mainHandler;
  NotificationManager notificationManager;
  KeyboardSwitcher keyboardSwitcher;
  LanguageSwitcher languageSwitcher;
  Engine engine;
  Engine dictionaryEngine;
  Engine userDataManager;
  UiUtils.EmojiFileObserver emojiObserver;
  private ImeBroadcastReceiver receiver;

  // The views.
  LatinKeyboardView inputView;
  CandidateViewTopContainer candidateContainer;
  CandidateView candidateView;
  View overlayView;
  private View inputRoot;
  private View candidateInputView;
  private CandidateViewsMatrixContainer matrixContainer;

  // State the typing, cloud and popup code reads and sets.
  boolean ignoreInput;
  CharSequence pendingText;
  CharSequence pendingBaseText;
  String candidateHint;
  ArrayList<Engine.FlagWord> candidateSuggestions;
  ArrayList<String> cloudSuggestions;
  List<Engine.FlagWord> pendingSuggestions;
  CustomDialog customDialog;
  BubbleTutorial bubbleTutorial;
  HandwritingBoard handwritingPanel;
  List<CharSequence> menuItems;
  boolean forceUpdate;
  boolean showUploadFailDialog = true;
  boolean volumeIncreasing;
  boolean privateWordUpdating;
  long lastHotwordCheckTime;
  ResetTaskRunnable resetTask;
  int restartCount;
  boolean restartPending;
  /** The padding of the popup that covers the keyboard; presses on it count as outside. */
  Rect popupPadding = new Rect();

  private String packageName = "";
  private boolean finishingInput;
  private boolean screenOff;
  private boolean layoutAdjusted;
  private boolean pinned;
  private boolean popupVisible;
  private int spanStart;
  private int spanLength;
  private final Rect keyboardBounds = new Rect();
  private int bottomRowY;
  private int bottomRowX;
  // Touch regions of the keyboard adjustment overlay, as CustomScale last drew them.
  private static final int[] heightArrowX = new int[2];
  private static final int[] heightArrowY = new int[2];
  private static final int[] leftHandleX = new int[2];
  private static final int[] leftHandleY = new int[2];
  private static final int[] rightHandleX = new int[2];
  private static final int[] rightHandleY = new int[2];
  private static final int[] leftDiagonalX = new int[2];
  private static final int[] rightDiagonalX = new int[2];
  private static final int[] diagonalY = new int[2];

  public static LatinIME getInstance() {
    return instance;
  }

  // ---------------------------------------------------------------------------------------------
  // The start

  @Override
  public void onCreate() {
    super.onCreate();
    instance = this;
    LOG_TAG = this;
    // A new service has no popup or dialog over its keyboard yet.
    popupShown = dialogShowing = customDialogShowing = false;
    ((ChocolateIME) getApplication()).setIme(this);
    CrashHandler.getInstance().init(this);
    handler = new MessageHandler(this);
    mainHandler = handler;
    notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    engine = Engine.getInstance();
    dictionaryEngine = engine;
    userDataManager = engine;
    emojiObserver = UiUtils.EmojiFileObserver.getInstance();

    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    languageSwitcher = new LanguageSwitcher(this);
    languageSwitcher.loadPreferences(sp);
    keyboardSwitcher = new KeyboardSwitcher(this, this, true);
    keyboardSwitcher.setSettings(languageSwitcher);
    keyboardSwitcher.loadPreferences(sp);

    receiver = new ImeBroadcastReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.cancle_download_notification");
    filter.addAction("android.intent.action.RESET_DEFAULT_INPUT_METHOD");
    filter.addAction("android.intent.action.ACTION_SHUTDOWN");
    filter.addAction("android.intent.action.SCREEN_OFF");
    filter.addAction("android.intent.action.SCREEN_ON");
    filter.addAction("android.intent.action.SKIN_THEME_SELECTION_CHANGED");
    filter.addAction("android.intent.action.UPDATE_HANDWRITING_UI");
    filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    filter.addAction("android.net.conn.NEWVERSION_STATUS_CHANGE");
    filter.addAction("android.intent.action.ACTION_VIEW_UPDATE_FOR_NEW_HINT");
    if (Build.VERSION.SDK_INT >= 33) {
      registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    } else {
      registerReceiver(receiver, filter);
    }

    Engine.setPinyinFuzzyFlag(getPinyinFuzzyFlag());
    // The engine loads its dictionaries and the user's words once the service is up.
    handler.post(new DelayedInitRunnable(this));
  }

  @Override
  public View onCreateInputView() {
    inputRoot = getLayoutInflater().inflate(R.layout.input_9keys, null);
    inputView = findView(inputRoot, LatinKeyboardView.class);
    inputView.setService(this);
    inputView.setOnKeyboardActionListener(this);
    keyboardSwitcher.setKeyboardView(inputView);
    // The hint toasts (a held key's symbol, notices) show over the keyboard's window.
    UiUtils.setAnchorView(inputView);
    matrixContainer = findView(inputRoot, CandidateViewsMatrixContainer.class);
    if (matrixContainer != null) {
      matrixContainer.initVerticalCandidates();
      matrixContainer.initMatrixCandidates();
      keyboardSwitcher.setCandidateView(matrixContainer.findViewById(R.id.candidatesVert));
      // The 9-key keyboards' symbol column, and the candidates expanded over the keys.
      matrixContainer.verticalCandidates.setService(this);
      matrixContainer.verticalCandidates.setOrientationType(1);
      matrixContainer.verticalCandidates.setHandleSelectedItemListener(new SymbolColumnListener(this));
      matrixContainer.matrixCandidates.setService(this);
      matrixContainer.matrixCandidates.setEngine(engine);
      matrixContainer.matrixCandidates.setOrientationType(2);
    }
    SymbolsView symbols = findView(inputRoot, SymbolsView.class);
    if (symbols != null) {
      symbols.setService(this);
      keyboardSwitcher.setSideView(symbols);
    }
    keyboardSwitcher.resetState(true, true);
    return inputRoot;
  }

  @Override
  public View onCreateCandidatesView() {
    View bar = getLayoutInflater().inflate(R.layout.candidates_new, null);
    candidateContainer = findView(bar, CandidateViewTopContainer.class);
    candidateContainer.init(this);
    candidateContainer.getCandidateLayout().setService(this);
    candidateContainer.getCandidateLayout().setEngine(engine);
    candidateView = candidateContainer.getCandidateView();
    candidateInputView = candidateContainer;
    return bar;
  }

  /**
   * The bar over the keys shows whenever the keyboard does. Android sets the visibility of the area
   * that holds it only while it applies the fullscreen mode, before onStartInputView shows the bar,
   * so that area is never hidden.
   */
  @Override
  public int getCandidatesHiddenVisibility() {
    return View.VISIBLE;
  }

  @Override
  public void onStartInput(EditorInfo attribute, boolean restarting) {
    super.onStartInput(attribute, restarting);
    finishingInput = false;
    packageName = attribute == null || attribute.packageName == null ? "" : attribute.packageName;
  }

  @Override
  public void onStartInputView(EditorInfo attribute, boolean restarting) {
    super.onStartInputView(attribute, restarting);
    startInputView(attribute);
    checkWordUpdates();
    checkDailyUpdates();
  }

  /**
   * On Wi-Fi with automatic updates on, asks at most once a day whether newer hot words and a newer
   * words engine are served; their listeners download what is newer. A day passes from the last
   * check that found the hot words up to date.
   */
  void checkWordUpdates() {
    if (System.currentTimeMillis() - lastHotwordCheckTime > android.text.format.DateUtils.DAY_IN_MILLIS
        && isAutoDownloadEnabled() && NetworkState.isWifi()) {
      RequestSender.getInstance().send(
          new HotwordKeyUpdateRequest(AppConfig.isBeta ? "hotword_be" : "hotword", 0L), new HotwordUpdateListener(this));
      RequestSender.getInstance().send(
          new HotwordKeyUpdateRequest(DownloadManager.ENGINE_DIR, 0L), new WordsEngineUpdateListener(this));
    }
  }

  /**
   * The keyboard's other background checks, on Wi-Fi with automatic updates on: the cloud icons,
   * the GIF words and the custom themes each at most once a day from the time their check-time key
   * records, and the app's update, which AppUpdater holds to once an hour and reports here.
   */
  void checkDailyUpdates() {
    if (isAutoDownloadEnabled() && NetworkState.isWifi()) {
      if (isDayPassed(AppSettings.verticalCloudIconCheckTime)) {
        RequestSender.getInstance().send(
            new HotwordKeyUpdateRequest(DownloadManager.CLOUD_ICON_DIR, 0L), new CloudIconUpdateChecker(this));
      }
      if (isDayPassed(AppSettings.timeCheckGifword)) {
        RequestSender.getInstance().send(
            new HotwordKeyUpdateRequest(DownloadManager.GIF_WORDS_DIR, 0L), new GifWordUpdateChecker(this));
      }
      if (isDayPassed(AppSettings.checkUpdateForCustomTheme)) {
        CustomThemeEntity.checkUpdate(new CustomThemeUpdateChecker(this));
      }
      AppUpdater.getInstance(this).checkUpdate(true);
    }
  }

  private static boolean isDayPassed(String checkTimeKey) {
    return System.currentTimeMillis() - AppSettings.getLong(checkTimeKey, 0L) > android.text.format.DateUtils.DAY_IN_MILLIS;
  }

  /**
   * Loads the keyboard the editor's input type asks for and shows it: digits for numbers, phones
   * and dates, the email, URL and password modes for those text fields, and otherwise the keyboard
   * of the input language, as the settings choose it.
   */
  public void startInputView(EditorInfo attribute) {
    if (inputView == null || attribute == null) {
      return;
    }
    unreadHintRefreshed = false;
    handler.removeMessages(11);
    commitMode = 0;
    resetComposing();
    int inputType = attribute.inputType;
    // The options go with the mode: the enter key shows the editor's action.
    editorOptions = attribute.imeOptions;
    switch (inputType & InputType.TYPE_MASK_CLASS) {
      case InputType.TYPE_CLASS_NUMBER:
      case InputType.TYPE_CLASS_PHONE:
      case InputType.TYPE_CLASS_DATETIME:
        editorMode = KeyboardSwitcher.MODE_PHONE;
        break;
      default:
        int variation = inputType & InputType.TYPE_MASK_VARIATION;
        int mode = KeyboardSwitcher.MODE_ALPHA;
        if (variation == InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            || variation == InputType.TYPE_TEXT_VARIATION_WEB_EMAIL_ADDRESS) {
          mode = KeyboardSwitcher.MODE_EMAIL;
        } else if (variation == InputType.TYPE_TEXT_VARIATION_URI) {
          mode = KeyboardSwitcher.MODE_URL;
        } else if (variation == InputType.TYPE_TEXT_VARIATION_PASSWORD
            || variation == InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            || variation == InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD) {
          mode = KeyboardSwitcher.MODE_PASSWORD;
        }
        editorMode = mode;
        break;
    }
    // Strokes are the Chinese keyboard where the settings chose them (ch_input_type 3).
    keyboardSwitcher.setStrokeInputMode(chineseType() == TYPE_STROKE);
    reloadKeyboardForEditor();
    setCandidatesViewShown(true);
    inputView.setVisibility(View.VISIBLE);
    keyboardShown = true;
    for (LatinIMEListener listener : new ArrayList<LatinIMEListener>(listeners)) {
      listener.onImeShow(this);
    }
  }

  @Override
  public void onFinishInputView(boolean finishingInput) {
    super.onFinishInputView(finishingInput);
    hideKeyboard();
  }

  @Override
  public void onFinishInput() {
    // The composing text stays in the editor as it is.
    if (composer.size() > 0 && getCurrentInputConnection() != null) {
      getCurrentInputConnection().finishComposingText();
    }
    resetComposing();
    clearCandidates();
    super.onFinishInput();
    finishingInput = true;
    hideKeyboard();
  }

  private void hideKeyboard() {
    PopupHelper.dismissAll();
    if (candidateContainer != null) {
      candidateContainer.dismissPopWindow();
    }
    if (inputView != null) {
      inputView.dismissPopups();
      inputView.setVisibility(View.GONE);
    }
    // The handwriting board covers the next keyboard only if that is handwriting again.
    if (handwritingPanel != null) {
      handwritingPanel.dismiss();
    }
    if (keyboardShown) {
      keyboardShown = false;
      for (LatinIMEListener listener : new ArrayList<LatinIMEListener>(listeners)) {
        listener.onImeHide(this);
      }
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    ChocolateIME.loadScreenMetrics();
    languageSwitcher.onConfigChanged();
    // Keyboards were built for the old size; they are rebuilt when the views are made again.
    keyboardSwitcher.clearKeyboardCache();
    super.onConfigurationChanged(newConfig);
  }

  @Override
  public void onDestroy() {
    unregisterReceiver(receiver);
    handler.removeCallbacksAndMessages(null);
    dictionaryEngine.saveUserData(getApplicationContext());
    keyboardSwitcher.clearKeyboardCache();
    if (instance == this) {
      instance = null;
      ((ChocolateIME) getApplication()).setIme(null);
    }
    super.onDestroy();
  }

  @SuppressWarnings("unchecked")
  private static <T extends View> T findView(View view, Class<T> type) {
    if (type.isInstance(view)) {
      return (T) view;
    }
    if (view instanceof ViewGroup) {
      ViewGroup group = (ViewGroup) view;
      for (int i = 0; i < group.getChildCount(); i++) {
        T found = findView(group.getChildAt(i), type);
        if (found != null) {
          return found;
        }
      }
    }
    return null;
  }

  public static void addListener(LatinIMEListener listener) {
    if (!listeners.contains(listener)) {
      listeners.add(listener);
      if (keyboardShown && instance != null) {
        listener.onImeShow(instance);
      }
    }
  }

  public static void removeListener(LatinIMEListener listener) {
    listeners.remove(listener);
  }

  public static void unregisterThemeListener(LatinIMEListener listener) {
    removeListener(listener);
  }

  /** The context the reset steps of the recovery screen work in while no keyboard runs. */
  public static void setRootContext(Context context) {
    rootContext = context;
  }

  public static void setRootInstance(Context context) {
    if (context instanceof LatinIME) {
      instance = (LatinIME) context;
    }
  }

  // ---------------------------------------------------------------------------------------------
  // Metrics and layout geometry

  private static Context context() {
    if (instance != null) {
      return instance;
    }
    return rootContext != null ? rootContext : ChocolateIME.appContext;
  }

  private static DisplayMetrics metrics() {
    return context().getResources().getDisplayMetrics();
  }

  private static int dp(float dp) {
    return Math.round(dp * metrics().density);
  }

  public static float getDensity(Context context) {
    return context.getResources().getDisplayMetrics().density;
  }

  public static boolean isLandscape() {
    return context().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
  }

  public static boolean isPortraitMode() {
    return !isLandscape();
  }

  public static int getScreenWidth() {
    return metrics().widthPixels;
  }

  private static int offsetValue(String portraitKey, String landscapeKey) {
    return AppSettings.getOffsetValue(isLandscape() ? landscapeKey : portraitKey, 0);
  }

  /** The keyboard's height before the user's adjustment: a third of the screen, or 45% lying. */
  public static int getBaseKeyboardHeight() {
    return metrics().heightPixels * (isLandscape() ? 45 : 33) / 100;
  }

  /** The user's height offset: positive lowers the keyboard's top edge, negative raises it. */
  public static int getScaleStyle() {
    return Math.max(getMinHeightOffset(), Math.min(getMaxHeightOffset(),
        offsetValue(AppSettings.offset, AppSettings.landscapeOffset)));
  }

  public static int getKeyboardHeightMode() {
    return getScaleStyle();
  }

  /** The keys are made this much lower than the base height (KeyboardSwitcher.adjustKeyLayout). */
  public static int getSplitGapHeight() {
    return getScaleStyle();
  }

  public static int getKeyboardHeight() {
    return getBaseKeyboardHeight() - getScaleStyle();
  }

  public static int getCurrentKeyboardHeight() {
    return getKeyboardHeight();
  }

  public static int getSplitKeyboardHeight() {
    return getKeyboardHeight();
  }

  public static int getKeyboardAreaHeight() {
    return getKeyboardHeight();
  }

  /** The keyboard may grow by a quarter of its base height. */
  public static int getMinHeightOffset() {
    return -getBaseKeyboardHeight() / 4;
  }

  /** The keyboard may shrink by a quarter of its base height. */
  public static int getMaxHeightOffset() {
    return getBaseKeyboardHeight() / 4;
  }

  /** Offsets this close to zero snap back to the default height. */
  public static int getDefaultHeightRange() {
    return dp(8);
  }

  public static int getMinHorizontalOffset() {
    return getMinHeightOffset();
  }

  public static int getMaxHorizontalOffset() {
    return getMaxHeightOffset();
  }

  public static int getHorizontalSnapRange() {
    return getDefaultHeightRange();
  }

  public static int getMaxKeyboardHeight() {
    return getBaseKeyboardHeight() - getMinHeightOffset();
  }

  public static int getMinKeyboardHeight() {
    return getBaseKeyboardHeight() - getMaxHeightOffset();
  }

  /** How much lower than the highest keyboard the keyboard is at the given height offset. */
  public int getHeightOffset(int heightOffset) {
    return heightOffset - getMinHeightOffset();
  }

  public void setHeightLevel(int heightOffset) {
    AppSettings.putOffsetValue(isLandscape() ? AppSettings.landscapeOffset : AppSettings.offset, heightOffset);
  }

  // The left and right insets of a narrowed keyboard.
  public static int getLeftShrink() {
    return offsetValue(AppSettings.widthOffset, AppSettings.landscapeWidthOffset);
  }

  public static int getRightShrink() {
    return offsetValue(AppSettings.widthRightOffset, AppSettings.landscapeWidthRightOffset);
  }

  public void setLeftPadding(int inset) {
    AppSettings.putOffsetValue(isLandscape() ? AppSettings.landscapeWidthOffset : AppSettings.widthOffset, inset);
  }

  public void setRightPadding(int inset) {
    AppSettings.putOffsetValue(isLandscape() ? AppSettings.landscapeWidthRightOffset : AppSettings.widthRightOffset,
        inset);
  }

  /** Both insets together may take two fifths of the screen's width. */
  public static int getWidthShrinkLimit() {
    return getScreenWidth() * 2 / 5;
  }

  public static int getWidthShrinkLimitForRight() {
    return getWidthShrinkLimit();
  }

  public static int getBottomOffsetLimit() {
    return getWidthShrinkLimit();
  }

  public static int getRightOffsetLimit() {
    return getWidthShrinkLimit();
  }

  public static int getRightOffsetMargin() {
    return getLeftShrink();
  }

  public static int getBottomOffsetMargin() {
    return getRightShrink();
  }

  public static int getLeftMargin() {
    return getLeftShrink();
  }

  public static int getRightMargin() {
    return getRightShrink();
  }

  public static int getLeftPadding() {
    return getLeftShrink();
  }

  public static int getRightPadding() {
    return getRightShrink();
  }

  public static int getKeyboardPaddingLeft() {
    return getLeftShrink();
  }

  public static int getKeyboardPaddingRight() {
    return getRightShrink();
  }

  public static int getKeyboardLeft() {
    return getLeftShrink();
  }

  public static int getKeyboardOffsetX() {
    return getLeftShrink();
  }

  /** The distance from the keyboard's right edge to the screen's. */
  public static int getKeyboardOffset() {
    return getRightShrink();
  }

  /** The keyboard is docked at the bottom of the screen; it never moves up. */
  public static int getKeyboardOffsetY() {
    return 0;
  }

  public static int getWidthHint() {
    return getLeftShrink();
  }

  /** The keys start at the top of the keyboard view. */
  public static int getHeightHint() {
    return 0;
  }

  public static int getKeyboardTopOffset() {
    return 0;
  }

  public static int getHeightReduction() {
    return 0;
  }

  public static int getKeyboardWidth() {
    return getScreenWidth() - getLeftShrink() - getRightShrink();
  }

  public int getKeyboardAreaWidth() {
    return getKeyboardWidth();
  }

  public int getInputViewWidth() {
    return getScreenWidth();
  }

  public static int getKeyboardBottom() {
    return metrics().heightPixels;
  }

  public static int getKeyboardTop() {
    return getKeyboardBottom() - getKeyboardHeight();
  }

  /** The width of the 9-key keyboards' left column, where the symbols and the symbol key are. */
  public int getExtraWidth() {
    return getKeyboardWidth() / 6;
  }

  public int getSymbolButtonWidth() {
    return getExtraWidth();
  }

  public int getFunctionKeyWidth() {
    return getExtraWidth();
  }

  /** The keys' scale against the keyboard at its base height. */
  public float getKeyScale() {
    return (float) getKeyboardHeight() / getBaseKeyboardHeight();
  }

  public static int scaleSize(int size) {
    return Math.round(size * (float) getKeyboardHeight() / getBaseKeyboardHeight());
  }

  public static int scale(int size) {
    return scaleSize(size);
  }

  public static int adjustTextSize(int size) {
    return scaleSize(size);
  }

  public static float scaleTextSize(float size) {
    return size * getKeyboardHeight() / getBaseKeyboardHeight();
  }

  public static float scaleTextSize(int size) {
    return scaleTextSize((float) size);
  }

  /** The geek mode's key font size against its default of 20, mapped onto [low, high] as 0..1. */
  public static float getFontScale(float low, float high) {
    return low + (high - low) * GeekActivity.GeekModeConfig.getKeyboardFontSize() / AppSettings.defaultKeyboardFontSize;
  }

  public static float getScaleFactor(float low, float high) {
    return getFontScale(low, high);
  }

  public static float getLargeFontScale() {
    return getFontScale(0.0F, 1.0F);
  }

  /** The theme's font size level: each level is a tenth larger. */
  public static float getFontSizeRatio() {
    return 1.0F + KeyboardTheme.fontSizeLevel / 10.0F;
  }

  public static float getKeyTextScale() {
    return 1.0F + KeyboardTheme.fontSizeLevel / 10.0F;
  }

  public static int getLabelTextSize(boolean large, boolean small) {
    return dp(large ? 22 : small ? 14 : 18);
  }

  public static float getKeyTextSize(boolean large, boolean small) {
    return scaleSize(getLabelTextSize(large, small));
  }

  public static int getSuperscriptTextSize(boolean large) {
    return dp(large ? 12 : 10);
  }

  /** Function key labels of more than two characters are set smaller. */
  public int getFunctionLabelTextSize(int length) {
    return dp(length > 2 ? 13 : 16);
  }

  /** The bar keeps the strip height its layout gives it, lying or standing, whatever the keys' height. */
  public static boolean isCompactBar() {
    return false;
  }

  public static int getBarHeight() {
    return context().getResources().getDimensionPixelSize(R.dimen.candidate_strip_height);
  }

  public static int getCompactBarHeight() {
    return scaleSize(dp(36));
  }

  public static int getToolbarHeight() {
    return isCompactBar() ? getCompactBarHeight() : getBarHeight();
  }

  public static int getPreviewBarHeight() {
    return getToolbarHeight();
  }

  public static int getCandidateHeight() {
    return getToolbarHeight();
  }

  public static int getCandidateViewHeight() {
    return getCandidateHeight();
  }

  public static int getCandidateAreaHeight() {
    return getCandidateHeight();
  }

  public static boolean useAlternateCandidateHeight() {
    return isCompactBar();
  }

  public static int getDefaultCandidateHeight() {
    return getBarHeight();
  }

  public static int getAlternateCandidateHeight() {
    return getCompactBarHeight();
  }

  /** The candidate bar lines up with the narrowed keyboard. */
  public static int getCandidatePaddingLeft() {
    return getLeftShrink();
  }

  public static int getCandidatePaddingRight() {
    return getRightShrink();
  }

  public static int getPopupOffsetX() {
    return getLeftShrink();
  }

  public static boolean isFullWidthMode() {
    return fillMode;
  }

  public static boolean useFullSymbolButtonWidth() {
    return fillMode;
  }

  public static boolean isCenterAligned() {
    return isPortraitMode();
  }

  /** A custom theme with its own background draws the keys to the edges, with no padding. */
  public static boolean allowThemePadding() {
    return !specialThemeBackground;
  }

  /** The gap around the keys; QWERTY keyboards keep a small one at their sides. */
  public Rect getKeyboardPadding(boolean qwerty) {
    return qwerty ? new Rect(dp(2), 0, dp(2), 0) : new Rect();
  }

  /** The space between a key's edge and its hint text. */
  public Rect getHintPadding(boolean chinese) {
    int padding = dp(chinese ? 3 : 2);
    return new Rect(padding, padding, padding, padding);
  }

  public Rect getCandidateRect() {
    Rect rect = new Rect();
    if (candidateView != null) {
      int[] location = new int[2];
      candidateView.getLocationInWindow(location);
      rect.set(location[0], location[1], location[0] + candidateView.getWidth(),
          location[1] + candidateView.getHeight());
    }
    return rect;
  }

  /** The bounds of the first key with the code, in the keyboard or, with inWindow, in its window. */
  public Rect getKeyRect(int code, boolean inWindow) {
    Rect rect = new Rect();
    if (inputView != null && inputView.getKeyboard() != null) {
      for (Keyboard.Key key : inputView.getKeyboard().getKeys()) {
        if (key.codes.length > 0 && key.codes[0] == code) {
          rect.set(key.x, key.y, key.x + key.width, key.y + key.height);
          rect.offset(inputView.getPaddingLeft(), inputView.getPaddingTop());
          if (inWindow) {
            int[] location = new int[2];
            inputView.getLocationInWindow(location);
            rect.offset(location[0], location[1]);
          }
          break;
        }
      }
    }
    return rect;
  }

  public void setKeyboardBounds(boolean reset, int left, int top, int right, int bottom) {
    if (reset) {
      keyboardBounds.setEmpty();
    } else {
      keyboardBounds.set(left, top, right, bottom);
    }
  }

  /**
   * Where the 9-key bottom row starts: its y and the right edge of its first key. The rows above it
   * leave the column left of x free: the symbol column takes it, and the keys beside and below it
   * take their touches.
   */
  public void setBottomRowAnchor(int y, int x) {
    bottomRowY = y;
    bottomRowX = x;
    if (matrixContainer != null) {
      ViewGroup.LayoutParams column = matrixContainer.verticalCandidates.getLayoutParams();
      column.width = x;
      column.height = y;
      matrixContainer.verticalCandidates.setLayoutParams(column);
    }
  }

  public void setSpanStart(int start) {
    spanStart = start;
  }

  public void setSpanLength(int length) {
    spanLength = length;
  }

  /** Stores the insets the last horizontal drag left, if there was one. */
  public void saveKeyboardLayout() {
    if (spanStart > 0 || spanLength > 0) {
      setLeftPadding(spanStart);
      setRightPadding(spanLength);
      spanStart = 0;
      spanLength = 0;
    }
  }

  /** While the layout is being adjusted, the keyboard and the candidates ignore touches. */
  public void setLayoutAdjusted(boolean adjusted) {
    layoutAdjusted = adjusted;
  }

  public static boolean isTouchBlocked() {
    return instance != null && instance.layoutAdjusted;
  }

  /** The candidates expanded over the keys show or fold. */
  public void setExpanded(boolean expanded) {
    if (expanded) {
      expandCandidates();
    } else {
      collapseCandidates();
    }
  }

  public void setPinned(boolean pinned) {
    this.pinned = pinned;
  }

  public boolean isPanelVisible() {
    return popupVisible;
  }

  public static void setHeightArrowXRange(int from, int to) {
    set(heightArrowX, from, to);
  }

  public static void setHeightArrowYRange(int from, int to) {
    set(heightArrowY, from, to);
  }

  public static void setLeftHandleXRange(int from, int to) {
    set(leftHandleX, from, to);
  }

  public static void setLeftHandleYRange(int from, int to) {
    set(leftHandleY, from, to);
  }

  public static void setRightHandleXRange(int from, int to) {
    set(rightHandleX, from, to);
  }

  public static void setRightHandleYRange(int from, int to) {
    set(rightHandleY, from, to);
  }

  public static void setLeftDiagonalXRange(int from, int to) {
    set(leftDiagonalX, from, to);
  }

  public static void setRightDiagonalXRange(int from, int to) {
    set(rightDiagonalX, from, to);
  }

  public static void setDiagonalYRange(int from, int to) {
    set(diagonalY, from, to);
  }

  private static void set(int[] range, int from, int to) {
    range[0] = from;
    range[1] = to;
  }

  // The adjustment popup's regions: top is the height arrow, bottom the left handle, middle the
  // right handle, and the swipes the two corners.
  public static int[] getTopRegionX() {
    return heightArrowX.clone();
  }

  public static int[] getTopRegionY() {
    return heightArrowY.clone();
  }

  public static int[] getBottomRegionX() {
    return leftHandleX.clone();
  }

  public static int[] getBottomRegionY() {
    return leftHandleY.clone();
  }

  public static int[] getMiddleRegionX() {
    return rightHandleX.clone();
  }

  public static int[] getMiddleRegionY() {
    return rightHandleY.clone();
  }

  public static int[] getSwipeLeftRegionX() {
    return leftDiagonalX.clone();
  }

  public static int[] getSwipeRightRegionX() {
    return rightDiagonalX.clone();
  }

  public static int[] getSwipeRegionY() {
    return diagonalY.clone();
  }

  // ---------------------------------------------------------------------------------------------
  // Flags, preferences and switches

  public static boolean getBooleanPreference(String key) {
    return AppSettings.getBoolean(key, false);
  }

  /** The mask of the checked fuzzy pinyin pairs, or 0 while fuzzy pinyin is off. */
  public int getPinyinFuzzyFlag() {
    if (!AppSettings.getBoolean("pinyin_fuzzy_state", AppSettings.defaultPinyinFuzzyState)) {
      return 0;
    }
    return AppSettings.getIntWithDefault("pinyin_fuzzy_value", AppSettings.defaultPinyinFuzzyValue);
  }

  /** Rereads the settings the keyboard and the engine work with. */
  public void reloadSettings() {
    SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
    languageSwitcher.loadPreferences(sp);
    keyboardSwitcher.setSettings(languageSwitcher);
    keyboardSwitcher.loadPreferences(sp);
    Engine.setPinyinFuzzyFlag(getPinyinFuzzyFlag());
    handler.sendEmptyMessage(28);
  }

  public void resetSettings() {
    AppSettings.resetToDefaults();
    reloadSettings();
    reloadKeyboards();
  }

  /** Tells the running keyboard to reread the geek options when they changed. */
  public static void setGeekOptions(boolean changed) {
    if (changed && instance != null) {
      instance.handler.sendEmptyMessage(28);
    }
  }

  public static boolean isDebugBuild() {
    return AppConfig.buildType == AppConfig.BuildType.DBG || AppConfig.buildType == AppConfig.BuildType.ALPHA;
  }

  public static boolean isDebugMode() {
    return AppConfig.debugMode;
  }

  public static boolean useSystemCrashHandler() {
    return isDebugBuild();
  }

  public static boolean isNetworkEnabled() {
    return AppSettings.getBoolean(AppSettings.enableNetworkFunction, AppSettings.defaultEnableNetworkFunction);
  }

  public static void setNetworkEnabled(boolean enabled) {
    AppSettings.putBoolean(AppSettings.enableNetworkFunction, enabled);
  }

  public static boolean isNetworkAvailable() {
    return isNetworkEnabled() && NetworkState.isConnected();
  }

  public static boolean isOfflineMode() {
    return !isNetworkEnabled();
  }

  public static boolean isAutoDownloadEnabled() {
    return isNetworkEnabled() && AppSettings.getBoolean(AppSettings.autoUpdateHotword, AppSettings.defaultAutoUpdateHotword);
  }

  public static boolean isWordsEngineUpdatable() {
    return isAutoDownloadEnabled();
  }

  public static boolean isDataUploadEnabled() {
    return isNetworkEnabled() && AppSettings.isUserExpImprovePlans();
  }

  public static boolean shouldCollectMacAddress() {
    return isDataUploadEnabled();
  }

  public static boolean isSharingDisabled() {
    return !isNetworkEnabled();
  }

  public static boolean isRecommendWordEnabled() {
    return isNetworkEnabled();
  }

  public static boolean isCustomWordRecommendEnabled() {
    return isRecommendWordEnabled();
  }

  public static boolean hasNewRecommendWords() {
    return AppSettings.getBoolean(AppSettings.newRecommendPrivateWord, false);
  }

  public static boolean hasNewRecommendFlag() {
    return AppSettings.getBoolean(AppSettings.privateWordRecommendNewFlag, false);
  }

  public static boolean isPrivateWordHintCleared() {
    return !AppSettings.getBoolean(AppSettings.privateWordEntryNewFlag, true);
  }

  public static void clearPrivateWordHint() {
    AppSettings.putBoolean(AppSettings.privateWordEntryNewFlag, false);
  }

  /** Voice input records from the microphone and recognizes over the network. */
  public static boolean canStartVoiceInput() {
    return isNetworkAvailable() && context().checkCallingOrSelfPermission(android.Manifest.permission.RECORD_AUDIO)
        == PackageManager.PERMISSION_GRANTED;
  }

  public static boolean isStrokeInputSupported() {
    return new File(context().getFilesDir(), "ndb_han_1070.le").exists();
  }

  /** The classic 9-key pinyin keyboard is the default style (0); the others follow other apps. */
  public static boolean useClassicNineKeys() {
    return AppSettings.getIntWithDefault(AppSettings.keyboard9KeysStyle, AppSettings.defaultKeyboard9KeysStyle) == 0;
  }

  /** The symbols on the keys, unless the geek options hide them for this kind of keyboard. */
  public static boolean isSuperscriptEnabled() {
    boolean nineKeys = instance != null && instance.keyboardSwitcher.isNineKeyLayout(null);
    return !(nineKeys ? AppSettings.isHide9KeyFastSymbol() : AppSettings.isHide26KeyFastSymbol());
  }

  public static boolean isLetterHintEnabled() {
    return true;
  }

  public static boolean isIconLabelMode() {
    return false;
  }

  public static boolean isPunctuationLongPress() {
    return true;
  }

  public static boolean showKeyCharInAlternates() {
    return true;
  }

  public static boolean isLocked() {
    KeyguardManager keyguard = (KeyguardManager) context().getSystemService(Context.KEYGUARD_SERVICE);
    return keyguard != null && keyguard.isKeyguardLocked();
  }

  /** The keyboard is up and no screen has paused it. */
  public static boolean isActive() {
    return instance != null && keyboardShown && keyboardActive;
  }

  public static void setKeyboardActive(boolean active) {
    keyboardActive = active;
  }

  public static boolean isKeyboardVisible() {
    return keyboardShown;
  }

  public static boolean isKeyboardShown() {
    return keyboardShown;
  }

  public static boolean isUnreadHintRefreshed() {
    return unreadHintRefreshed;
  }

  /** Redraws the hint of unread news on the keyboard, once per showing. */
  public static void refreshUnreadHint() {
    unreadHintRefreshed = true;
    if (instance != null && instance.inputView != null) {
      instance.inputView.updateNewHint();
    }
  }

  public static void setPopupShown(boolean shown) {
    popupShown = shown;
  }

  /** The key popups stay away while another popup covers the keyboard. */
  public static boolean isPopupSuppressed() {
    return popupShown;
  }

  public static void setDialogShowing(boolean showing) {
    dialogShowing = showing;
  }

  public static void setCustomDialogShowing(boolean showing) {
    customDialogShowing = showing;
  }

  public static void setDialogOptionChosen(boolean chosen) {
    dialogOptionChosen = chosen;
  }

  /** A dialog or popup is up over the keyboard. */
  public boolean isKeyboardBusy() {
    return dialogShowing || customDialogShowing || popupShown;
  }

  public static boolean isStateSynced() {
    return false;
  }

  // ---------------------------------------------------------------------------------------------
  // Service plumbing, windows and views

  public static String getPackagePrefix(String packageName) {
    return packageName.substring(packageName.lastIndexOf('.') + 1);
  }

  public static DeviceInfo getDeviceInfo() {
    if (deviceInfo == null) {
      deviceInfo = new DeviceInfo();
      deviceInfo.register();
    }
    return deviceInfo;
  }

  /** The token of the input method's window, to which dialogs of the service attach. */
  public IBinder getInputWindowToken() {
    Window window = getWindow() == null ? null : getWindow().getWindow();
    return window == null ? null : window.getAttributes().token;
  }

  public IBinder getKeyboardWindowToken() {
    IBinder token = inputView == null ? null : inputView.getWindowToken();
    return token != null ? token : getInputWindowToken();
  }

  public IBinder getWindowToken() {
    return getKeyboardWindowToken();
  }

  public WindowState getWindowState() {
    return new WindowState();
  }

  public LatinKeyboardView getInputView() {
    return inputView;
  }

  public LatinKeyboardView getKeyboardView() {
    return inputView;
  }

  public View getKeyboardContainer() {
    return inputRoot;
  }

  public CandidateView getCandidateView() {
    return candidateView;
  }

  public View getCandidateContainer() {
    return candidateContainer;
  }

  public View getCandidateLayoutView() {
    return candidateContainer;
  }

  public View getCandidateInputView() {
    return candidateInputView;
  }

  public void setCandidateInputView(View view) {
    candidateInputView = view;
  }

  public Engine getEngine() {
    return engine;
  }

  public Drawable getCandidateBackground() {
    return KeyboardTheme.candidateBackgroundDrawable;
  }

  public boolean isCandidateViewShown() {
    return candidateView != null && candidateView.isShown();
  }

  /** The column of candidates beside the 9-key keyboards, unless the geek options hide it. */
  public boolean isCandidateViewEnabled() {
    return !AppSettings.isHideLeftVertCandidate();
  }

  public boolean isEvenKeyMode() {
    return false;
  }

  public boolean isThreeRowSideColumn() {
    return false;
  }

  public boolean isFinishingInput() {
    return finishingInput;
  }

  public String getCurrentPackageName() {
    return packageName;
  }

  public String getTargetPackage() {
    return packageName;
  }

  public static String getEditorPackageName() {
    return instance == null ? "" : instance.packageName;
  }

  public void setScreenOff(boolean off) {
    screenOff = off;
    if (off) {
      handler.sendEmptyMessage(5);
    }
  }

  /** Key pictures are drawn into bitmaps the size of the key; null when memory runs out. */
  public Bitmap obtainKeyBitmap(int width, int height) {
    try {
      return Bitmap.createBitmap(Math.max(width, 1), Math.max(height, 1), Bitmap.Config.ARGB_8888);
    } catch (OutOfMemoryError e) {
      return null;
    }
  }

  public void invalidateKey(int keyIndex) {
    if (inputView != null) {
      inputView.invalidateKey(keyIndex);
    }
  }

  public Keyboard.Key getKey(int code) {
    if (inputView != null && inputView.getKeyboard() != null) {
      for (Keyboard.Key key : inputView.getKeyboard().getKeys()) {
        if (key.codes.length > 0 && key.codes[0] == code) {
          return key;
        }
      }
    }
    return null;
  }

  /** Every kind of key is drawn again whenever the keyboard is refreshed. */
  public boolean isAlwaysRedraw() {
    return true;
  }

  /** Called before the keyboard loads: nothing stays pending from the last keyboard. */
  public void cancelPendingCommit() {
    handler.removeMessages(11);
  }

  /**
   * A keyboard was loaded: the idle candidate bar is laid out for it (message 20), and the
   * handwriting keyboard gets its board.
   */
  public void queryState(int what) {
    handler.sendEmptyMessage(20);
    refreshSymbolColumn();
    showHandwritingPanel();
  }

  /**
   * While handwriting is the Chinese keyboard, its board covers the shown keyboard; each round
   * of strokes closes it with its result (HandwritingBoard.showResult).
   */
  private void showHandwritingPanel() {
    if (!isHandwritingMode() || inputView == null || inputView.getWindowToken() == null) {
      return;
    }
    handwritingPanel = HandwritingBoard.getInstance();
    if (!handwritingPanel.isShowing()) {
      handwritingPanel.show(inputView, inputView.getHeight(), inputView.getHeight(), this,
          new HandwritingCallback(candidateView));
    }
  }

  public void updateSideViewLayout() {
  }

  public boolean hasNumberRow(boolean current) {
    return false;
  }

  public boolean skipEnglishNineKeys() {
    return false;
  }

  public static boolean hasWord(String words, String separator, String word) {
    for (String w : words.split(separator == null ? "," : separator)) {
      if (w.equals(word)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Rebuilds an emoticon that the engine packed into a word: the first char carries two
   * characters, low byte first, and the second char follows. Zero bytes are no characters, so
   * ":)" packed as (':' | ')' << 8, 0) comes back as ":)".
   */
  public static String buildEmoticon(int low, int high, char last) {
    StringBuilder emoticon = new StringBuilder();
    if (low != 0)
      emoticon.append((char) low);
    if (high != 0)
      emoticon.append((char) high);
    if (last != 0)
      emoticon.append(last);
    return emoticon.toString();
  }

  /**
   * Returns the GIF entry whose match word is word, or null when there is none.
   */
  public static GifEntity findGifWord(String word) {
    List<GifEntity> gifs = DbManager.getInstance(ChocolateIME.appContext).findAll(GifEntity.class);
    if (gifs != null && word != null) {
      for (GifEntity gif : gifs) {
        if (word.equals(gif.getWord()))
          return gif;
      }
    }
    return null;
  }

  // ---------------------------------------------------------------------------------------------
  // Views: reload and refresh

  /** Drops the keyboards built for the old sizes and loads the current one again. */
  public void reloadKeyboards() {
    keyboardSwitcher.clearKeyboardCache();
    reloadKeyboard();
  }

  public void reloadKeyboard() {
    layoutChanged = true;
    if (inputView != null && inputView.getKeyboard() != null) {
      keyboardSwitcher.reloadKeyboardLayout();
    }
  }

  public void refreshKeyboard() {
    if (inputView != null) {
      inputView.refresh();
    }
  }

  public void refreshKeyboardView() {
    refreshKeyboard();
  }

  public void updateKeyboardView() {
    resetKeyboardView();
  }

  /** Gives the keyboard view the keyboard's height and the user's insets. */
  public void resetKeyboardView() {
    if (inputView != null) {
      ViewGroup.LayoutParams params = inputView.getLayoutParams();
      if (params != null) {
        params.height = getKeyboardHeight();
        inputView.setLayoutParams(params);
      }
      inputView.setPadding(getLeftShrink(), inputView.getPaddingTop(), getRightShrink(), inputView.getPaddingBottom());
    }
  }

  public void resetKeyboard() {
    reloadKeyboards();
    resetKeyboardView();
  }

  public void updateLayoutHeight() {
    resetKeyboardView();
    requestRelayout();
  }

  public void requestRelayout() {
    if (inputRoot != null) {
      inputRoot.requestLayout();
    }
    if (candidateContainer != null) {
      candidateContainer.requestLayout();
    }
  }

  public void refreshLayout() {
    if (candidateContainer != null) {
      candidateContainer.refreshLayout();
    }
    requestRelayout();
  }

  public void refreshCandidateView() {
    if (candidateView != null) {
      candidateView.invalidate();
    }
    if (candidateContainer != null) {
      candidateContainer.requestLayout();
    }
  }

  public void refreshTopContainer() {
    if (candidateContainer != null) {
      candidateContainer.setPadding(getCandidatePaddingLeft(), 0, getCandidatePaddingRight(), 0);
      candidateContainer.refresh();
      candidateContainer.requestLayout();
    }
  }

  public void refreshBottomContainer() {
    if (matrixContainer != null) {
      matrixContainer.requestLayout();
    }
  }

  public void updateCandidateWidth() {
    if (candidateContainer != null) {
      candidateContainer.updateRightButtonWidth();
      candidateContainer.updateSecondLevelMenuWidth();
    }
  }

  public void updateCandidateTheme() {
    if (candidateContainer != null) {
      candidateContainer.refresh();
    }
    if (candidateView != null) {
      candidateView.applySkinTheme();
    }
  }

  /** A new theme draws the keyboards and the candidate bar again. */
  public void updateTheme() {
    reloadKeyboards();
    updateCandidateTheme();
  }

  public void onThemeApplied() {
    handler.sendEmptyMessage(21);
  }

  public void updateAnimations() {
    if (inputView != null) {
      inputView.invalidate();
    }
  }

  public void updateWindow() {
    updateFullscreenMode();
  }

  /** Shows the keyboard once its window is attached (message 32 waits for that). */
  public void showInputView() {
    if (inputView != null && !keyboardShown) {
      startInputView(getCurrentInputEditorInfo());
    }
  }

  public void closeInputView() {
    requestHideSelf(0);
    hideKeyboard();
  }

  /** Key bitmaps ran out of memory: the input system is rebuilt once the handler gets to it. */
  public void handleOutOfMemory() {
    if (!restartPending) {
      restartPending = true;
      handler.sendEmptyMessage(24);
    }
  }

  public void saveInputState() {
    dictionaryEngine.saveUserData(getApplicationContext());
  }

  public void clearCaches() {
    keyboardSwitcher.clearKeyboardCache();
  }

  /** Builds the views again, as the framework does after a configuration change. */
  public void resetInputSystem() {
    restartPending = false;
    keyboardSwitcher.clearKeyboardCache();
    setInputView(onCreateInputView());
    setCandidatesView(onCreateCandidatesView());
    if (keyboardShown) {
      startInputView(getCurrentInputEditorInfo());
    }
  }

  /** Another input method became the default: the keyboard's words are saved. */
  public void onResetDefaultInputMethod() {
    saveInputState();
  }

  /** Status messages from the cloud and candidate tasks: their layout is redone. */
  public void onDelayedAction(int status, int state) {
    refreshLayout();
  }

  // ---------------------------------------------------------------------------------------------
  // The keyboard's state, as the keyboards draw it

  // Set by the typing code; the keyboards read them when they draw their keys.
  boolean alternateState;
  boolean alternateConfirmed;
  boolean abbreviationMode;
  boolean privateMode;
  boolean stateKeyShadowed;
  boolean spaceFlagged;
  boolean spaceIndicatorOn;
  boolean spaceIndicatorShown;
  boolean spaceHintDisabled;
  private boolean layoutChanged = true;
  private boolean emojiPanelShown;

  private int chineseType() {
    return AppSettings.getIntWithDefault(AppSettings.chInputType, AppSettings.defaultChInputType);
  }

  private int englishType() {
    return AppSettings.getIntWithDefault(AppSettings.enInputType, AppSettings.defaultEnInputType);
  }

  public boolean isChineseMode() {
    return CsLangMapper.fromLocale(languageSwitcher.getInputLocale()) == CsLang.CS_LANG_CHS;
  }

  public boolean isChineseSelected() {
    return isChineseMode();
  }

  public String getInputLanguage() {
    return languageSwitcher.getCurrentLanguageName();
  }

  /** 1 for a language other than English, else 0. */
  public int getLanguageMode(boolean nonEnglish) {
    return nonEnglish ? 1 : 0;
  }

  public boolean isChineseQwerty(boolean current) {
    return chineseType() == TYPE_PINYIN_26;
  }

  public boolean isEnglishQwerty(boolean current) {
    return englishType() != TYPE_ENGLISH_9;
  }

  /** URL, email and password fields take the full QWERTY keyboard. */
  public boolean isFullQwerty(boolean current) {
    int mode = keyboardSwitcher.getKeyboardMode();
    return mode == KeyboardSwitcher.MODE_URL || mode == KeyboardSwitcher.MODE_EMAIL
        || mode == KeyboardSwitcher.MODE_PASSWORD;
  }

  /** Handwriting has no 9-key keyboard of its own. */
  public boolean skipChineseNineKeys() {
    return chineseType() == TYPE_HANDWRITING;
  }

  public boolean isHandwritingMode() {
    return isChineseMode() && chineseType() == TYPE_HANDWRITING;
  }

  public boolean isScrawlEnabled() {
    return isHandwritingMode();
  }

  public boolean isScrawlActive() {
    return isHandwritingMode();
  }

  public boolean isQwertyLayout(boolean current) {
    return keyboardSwitcher.isQwertyLayout(-1, false);
  }

  public boolean isPinyinQwertyLayout(boolean current) {
    return keyboardSwitcher.isQwertyLayout(-1, true);
  }

  public boolean isStrokeLayout(boolean current) {
    return KeyboardSwitcher.isStrokeInputMode() && keyboardSwitcher.isNineKeyLayout(null, true)
        && !keyboardSwitcher.isDigitLayout(null);
  }

  public boolean isEnglishKeypadLayout(boolean current) {
    return keyboardSwitcher.isNineKeyLayout(null, false);
  }

  public boolean isNumericKeypadLayout(boolean current) {
    return keyboardSwitcher.isDigitLayout(null);
  }

  public boolean isSymbolLayout(boolean current) {
    return keyboardSwitcher.getKeyboardMode() == KeyboardSwitcher.MODE_SYMBOL || keyboardSwitcher.isSymbolsLocked();
  }

  /** The 9-key pinyin keyboards, whose key 1 is the punctuation key. */
  public boolean hasInputModeKey(boolean current, boolean chinese) {
    return keyboardSwitcher.isNineKeyLayout(null, true);
  }

  /**
   * Keypads whose digit keys show the multitap strings (English only) with or without hints under
   * them. No keypad here is one: the pinyin, English and digit keypads draw their keys' own labels.
   */
  public boolean isKeypadWithHints(boolean current) {
    return false;
  }

  public boolean isKeypadWithoutHints(boolean current) {
    return false;
  }

  public boolean isMultitapMode() {
    return isEnglishKeypadLayout(true);
  }

  public boolean isFullWidthPunctuation() {
    return isChineseMode();
  }

  public boolean isPunctuationFunctional() {
    return isFullWidthPunctuation();
  }

  public boolean isSymbolAccentEnabled() {
    return isFullWidthPunctuation();
  }

  public boolean isPunctuationHintEnabled() {
    return AppSettings.getBoolean(AppSettings.autoShowPunctuations, AppSettings.defaultAutoShowPunctuations);
  }

  public boolean isCommaKeyEnabled() {
    return !isChineseMode();
  }

  public boolean isDigitKeyDrawingAllowed() {
    return true;
  }

  public boolean isClearHintShown() {
    return AppSettings.shouldShowClearKeyHint();
  }

  public boolean isClearHintActive() {
    return AppSettings.isDeleteKeyClearActionHintOn();
  }

  public boolean isLanguageKeyHintShown() {
    return languageSwitcher.getLocaleCount() > 1;
  }

  public boolean isSpaceArrowsShown() {
    return languageSwitcher.getLocaleCount() > 1;
  }

  public boolean isSpaceLabelAllowed() {
    return languageSwitcher.getLocaleCount() > 1;
  }

  public boolean isSpaceTextHidden() {
    return !isSpaceLabelAllowed();
  }

  public boolean isSpaceFlagged() {
    return spaceFlagged;
  }

  public boolean isSpaceIndicatorOn() {
    return spaceIndicatorOn;
  }

  public boolean isSpaceIndicatorShown() {
    return spaceIndicatorShown;
  }

  public boolean isSpaceHintDisabled() {
    return spaceHintDisabled;
  }

  public boolean useAltSpaceIcon(boolean current, boolean chinese) {
    return isChineseMode();
  }

  public boolean useAltGoIcon() {
    return isChineseMode();
  }

  public boolean isAlternateState() {
    return alternateState;
  }

  public boolean isAlternateConfirmed() {
    return alternateConfirmed;
  }

  public boolean isShiftAlternate() {
    return keyboardSwitcher.isShiftLocked();
  }

  public boolean isAbbreviationMode() {
    return abbreviationMode;
  }

  public boolean isPrivateModeAvailable() {
    return true;
  }

  public boolean isPrivateModeOn() {
    return privateMode;
  }

  public boolean isStateKeyShadowed() {
    return stateKeyShadowed;
  }

  public CharSequence getStateKeyLabel() {
    return getString(isChineseMode() ? R.string.state_key_chinese : R.string.state_key_english);
  }

  /** The theme draws the state key without an icon of its own. */
  public Drawable getStateKeyIcon(boolean on) {
    return null;
  }

  public int getStateKeyColor(boolean on) {
    return on ? KeyboardTheme.functionKeyTextPressedColor : KeyboardTheme.functionKeyTextColor;
  }

  /** The part widths of a key may be reused until the keyboard is laid out again. */
  public boolean isLayoutChanged(boolean clear) {
    boolean changed = layoutChanged;
    if (clear) {
      layoutChanged = false;
    }
    return changed;
  }

  /** The keyboard loads: whatever was being composed in the editor is dropped. */
  public void clearComposing() {
    cancelComposing();
  }

  // The candidate bar's state.
  public int getInputCandidateState() {
    return candidateView == null ? 0 : candidateView.getCandidateState();
  }

  /** Whether the expanded candidates cover the bar in this state; the bar then keeps still. */
  public boolean isCandidateStateValid(int state) {
    return candidatesExpanded && state != 0;
  }

  /** The column beside the keys holds the spellings, so the selector stays hidden. */
  public boolean isSelectorSuppressed() {
    return spellingColumn;
  }

  public boolean isWordSwitchOff() {
    return !AppSettings.getBoolean(AppSettings.showSuggestions, AppSettings.defaultShowSuggestions);
  }

  public boolean showsSuggestionButtons() {
    return !isWordSwitchOff();
  }

  // The popups' state.
  public void setPopupVisible(boolean visible, boolean animated) {
    popupVisible = visible;
  }

  public void setPopupShowing(Boolean showing) {
    popupVisible = showing;
  }

  /** A panel of the candidate bar (BasePopupWindow2) shows or closes. */
  public void setPopupState(boolean showing, boolean animated) {
    popupVisible = showing;
  }

  /** The expanded candidates float over the keyboard; the toolbar then leaves its panels alone. */
  public boolean isFloatingShown() {
    return candidatesExpanded;
  }

  public void setEmojiPopupShowing(boolean showing) {
    emojiPanelShown = showing;
  }

  public boolean isEmojiPanelShown() {
    return emojiPanelShown;
  }

  // ---------------------------------------------------------------------------------------------
  // Typing, candidates and switching keyboards

  /** How many candidates one query of the engine gives; the bar fetches more as it pages. */
  private static final int PAGE_SIZE = 18;
  /** The engine's input modes: pinyin on the keypad, pinyin letters, strokes, Latin letters. */
  private static final int ENGINE_KEYPAD = 1;
  private static final int ENGINE_PINYIN = 2;
  private static final int ENGINE_STROKE = 3;
  private static final int ENGINE_LATIN = 4;
  /** What the candidates are: none, the composing input's, association after a commit, symbols. */
  private static final int INPUT_IDLE = 0;
  private static final int INPUT_COMPOSING = 1;
  private static final int INPUT_ASSOCIATION = 2;
  private static final int INPUT_SYMBOLS = 3;
  /** The candidate bar's states: idle, candidates, and composing Chinese, where the arrow expands. */
  private static final int BAR_CANDIDATES = 1;
  private static final int BAR_COMPOSING = 3;
  /** association_mode: 0 once after a composed word, 1 after every pick, 2 never. */
  private static final int ASSOCIATION_CONTINUOUS = 1;
  private static final int ASSOCIATION_CLOSED = 2;

  /** The keys typed for the composing input: letters, keypad digits or strokes. */
  private final WordComposer composer = new WordComposer();
  private int inputState;
  /** The engine mode of the composing input. */
  private int composingMode;
  private String engineLanguage;
  /** The composing input as the editor shows it, e.g. "ni'hao". */
  private String composingText = "";
  private final List<CharSequence> spellings = new ArrayList<CharSequence>();
  /** The spellings stand in the column beside the 9-key keys, in place of its symbols. */
  private boolean spellingColumn;
  /** 1: a picked candidate replaces the text committed last (the handwriting results). */
  private int commitMode;
  private int lastCommitLength;
  private int candidateIndex;
  private boolean cloudEnabled = true;
  private boolean composingEditing;
  private boolean candidatesExpanded;
  /** The keyboard mode and the options of the editor, to which the symbol keyboard returns. */
  private int editorMode = KeyboardSwitcher.MODE_ALPHA;
  private int editorOptions;
  private final List<CharSequence> secondMenuItems = new ArrayList<CharSequence>();

  /** The engine's hint index that chooses no spelling. */
  private static final int NO_SPELLING = 0xFFFF;
  private static final int TEXT_AROUND_CURSOR = 100;
  /** Search suggestions continue at most this much of the text before the cursor. */
  private static final int SEARCH_PREFIX_LENGTH = 16;
  /** The text committed last, which association continues. */
  private CharSequence lastCommitted = "";

  private void handleKey(int code, int[] codes, Keyboard.Key key) {
    switch (code) {
      case Keyboard.KEYCODE_DELETE:
      case LatinKeyboardView.KEYCODE_DELETE:
        handleDelete();
        break;
      case LatinKeyboardView.KEYCODE_NAV_109:
        // 拼音 on the stroke keyboard (updateSpecialKeyLabels) goes back to pinyin.
        switchKeyboard(TYPE_PINYIN_9, false);
        break;
      case LatinKeyboardView.KEYCODE_DELETE_WORD:
        // Deletes the whole composing input, or else the character before the cursor.
        if (composer.size() > 0) {
          cancelComposing();
        } else {
          handleDelete();
        }
        break;
      case Keyboard.KEYCODE_SHIFT:
        handleShift();
        break;
      case LatinKeyboardView.KEYCODE_NAV_101:
        LatinKeyboard keyboard = currentKeyboard();
        if (keyboard != null) {
          if (keyboard.isShiftLocked()) {
            keyboard.setShifted(false);
          } else {
            keyboard.setShiftKeyOn(true);
          }
          inputView.invalidateAllKeys();
        }
        break;
      case Keyboard.KEYCODE_MODE_CHANGE:
      case LatinKeyboardView.KEYCODE_SYMBOL_TOGGLE:
        if (isSymbolState(true)) {
          reloadKeyboardForEditor();
        } else {
          openSymbols();
        }
        break;
      case LatinKeyboardView.KEYCODE_NUMBER_TOGGLE:
      case LatinKeyboardView.KEYCODE_NAV_111:
        // -111 is drawn 数字 (updateSpecialKeyLabels).
        finishComposing();
        clearCandidates();
        keyboardSwitcher.setState(STATE_DIGITS, false);
        break;
      case LatinKeyboardView.KEYCODE_CANCEL:
        keyboardSwitcher.popState();
        break;
      case LatinKeyboardView.KEYCODE_NAV_104:
        switchLanguage(false);
        break;
      case LatinKeyboardView.KEYCODE_NAV_105:
      case LatinKeyboardView.KEYCODE_NAV_107:
      case LatinKeyboardView.KEYCODE_NAV_122:
      case LatinKeyboardView.KEYCODE_LANGUAGE_TOGGLE:
        switchLanguage(true);
        break;
      case LatinKeyboardView.KEYCODE_IME_SWITCH:
        commitComposing();
        ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).showInputMethodPicker();
        break;
      case LatinKeyboardView.KEYCODE_IME_HIDE:
        hideInput();
        break;
      case LatinKeyboardView.KEYCODE_NAV_103:
        String comma = labelOf(code, key);
        onText(comma != null ? comma : isChineseMode() ? "\uFF0C" : ",");
        break;
      case LatinKeyboardView.KEYCODE_NAV_124:
        showSymbols();
        break;
      case LatinKeyboardView.KEYCODE_NAV_123:
      case LatinKeyboardView.KEYCODE_CAPS_TOGGLE:
        // Characters a long press chose: the point or digit held, or punctuation under caps lock.
        if (codes != null && codes.length > 0) {
          onText(new String(codes, 0, code == LatinKeyboardView.KEYCODE_NAV_123 ? 1 : codes.length));
        }
        break;
      case LatinKeyboardView.KEYCODE_CHAR_LABEL:
      case LatinKeyboardView.KEYCODE_CHAR_LABEL_SHIFT:
        onText(labelOf(code, key));
        break;
      case 10:
        if (composer.size() > 0) {
          commitComposing();
        } else {
          clearCandidates();
          sendKeyChar('\n');
        }
        break;
      case ' ':
        handleSpace();
        break;
      default:
        if (code > 0) {
          handleCharacter(code);
        }
        break;
    }
  }

  /** A key's label as the keyboard first had it; drawing the keys may have taken it off the key. */
  private String labelOf(int code, Keyboard.Key key) {
    LatinKeyboard keyboard = currentKeyboard();
    String label = keyboard == null ? null : keyboard.getKeyLabel(code);
    if (label == null && key != null && key.label != null) {
      label = key.label.toString();
    }
    return label;
  }

  private LatinKeyboard currentKeyboard() {
    return inputView == null ? null : (LatinKeyboard) inputView.getKeyboard();
  }

  /**
   * The engine mode the loaded keyboard composes in, or 0 where its keys type their characters:
   * the digits, the symbols, the URL, email and password keyboards, and English with suggestions
   * off.
   */
  private int composingMode() {
    if (currentKeyboard() == null || keyboardSwitcher.getState() != 0 || isSymbolState(true)
        || isFullQwerty(true) || keyboardSwitcher.isDigitLayout(null)) {
      return 0;
    }
    if (isChineseMode()) {
      if (isStrokeLayout(true)) {
        return ENGINE_STROKE;
      }
      if (keyboardSwitcher.isNineKeyLayout(null, true)) {
        return ENGINE_KEYPAD;
      }
      return keyboardSwitcher.isQwertyLayout(-1, true) ? ENGINE_PINYIN : 0;
    }
    return isWordSwitchOff() ? 0 : ENGINE_LATIN;
  }

  /** Keys that add to the composing input: letters, keypad digits 2-9 or strokes 1-6. */
  private boolean isComposingCode(int mode, int code) {
    switch (mode) {
      case ENGINE_KEYPAD:
        return code >= '2' && code <= '9';
      case ENGINE_PINYIN:
        return code >= 'a' && code <= 'z' || code == '\'' && composer.size() > 0;
      case ENGINE_STROKE:
        return code >= '1' && code <= '6';
      case ENGINE_LATIN:
        return keyboardSwitcher.isNineKeyLayout(null, false) ? code >= '2' && code <= '9'
            : Character.isLetter(code);
      default:
        return false;
    }
  }

  private void handleCharacter(int code) {
    int mode = composingMode();
    LatinKeyboard keyboard = currentKeyboard();
    if (keyboard != null && keyboard.isShifted() && Character.isLetter(code)) {
      code = Character.toUpperCase(code);
      if (!keyboard.isShiftLocked()) {
        keyboard.setShifted(false);
        inputView.invalidateAllKeys();
      }
    }
    if (isComposingCode(mode, Character.toLowerCase(code))) {
      if (composer.size() == 0) {
        composingMode = mode;
        commitMode = 0;
      }
      if (composer.size() < composer.getMaxLength()) {
        composer.append(code, new int[] { code });
        updateComposing(true);
      }
    } else if (code == '1' && (mode == ENGINE_KEYPAD || mode == ENGINE_LATIN)) {
      // The keypad's 1 key lists the punctuation.
      finishComposing();
      showSymbols();
    } else {
      commitCharacter(code);
    }
  }

  private void commitCharacter(int code) {
    onText(new String(Character.toChars(code)));
  }

  /**
   * Space picks the first Chinese candidate, or ends an English word with a space; after a commit
   * it picks the first association only where the settings say so.
   */
  private void handleSpace() {
    if (composer.size() > 0) {
      if (composingMode == ENGINE_LATIN) {
        finishComposing();
        commitTyped(" ");
      } else if (candidateSuggestions != null && !candidateSuggestions.isEmpty()) {
        pickComposing(0, candidateSuggestions.get(0).word);
      } else {
        commitComposing();
      }
    } else if (inputState == INPUT_ASSOCIATION && AppSettings.isSpaceKeySelectAssociateWord()
        && candidateSuggestions != null && !candidateSuggestions.isEmpty()) {
      pickSuggestionManually(0, candidateSuggestions.get(0).word);
    } else {
      clearCandidates();
      commitTyped(" ");
    }
  }

  /** Shift: off, on for one letter, locked, off again; on the symbols it turns the page. */
  private void handleShift() {
    LatinKeyboard keyboard = currentKeyboard();
    if (keyboard == null) {
      return;
    }
    if (isSymbolState(true)) {
      keyboardSwitcher.toggleShift();
      return;
    }
    if (keyboard.isShiftLocked()) {
      keyboard.setShifted(false);
    } else if (keyboard.isShifted()) {
      keyboard.setShiftKeyOn(true);
    } else {
      keyboard.setShifted(true);
    }
    inputView.invalidateAllKeys();
  }

  /** English keys start in capitals where the editor asks for them and auto_cap is on. */
  private void updateShiftState() {
    LatinKeyboard keyboard = currentKeyboard();
    EditorInfo editor = getCurrentInputEditorInfo();
    InputConnection ic = getCurrentInputConnection();
    if (keyboard == null || keyboard.isShiftLocked() || composingMode() != ENGINE_LATIN
        || composer.size() > 0 || editor == null || ic == null) {
      return;
    }
    boolean caps = AppSettings.getBoolean(AppSettings.autoCap, AppSettings.defaultAutoCap)
        && editor.inputType != InputType.TYPE_NULL && ic.getCursorCapsMode(editor.inputType) != 0;
    if (keyboard.setShifted(caps)) {
      inputView.invalidateAllKeys();
    }
  }

  /** Commits text as typed, in place of the composing text the editor shows. */
  private void commitTyped(CharSequence text) {
    InputConnection ic = getCurrentInputConnection();
    if (ic == null || text == null) {
      return;
    }
    ic.commitText(text, 1);
    lastCommitted = text;
    lastCommitLength = text.length();
    InputCounter.addInputCount(text.length());
    updateShiftState();
  }

  /** Ends the composing input before other text: Chinese with its candidates, English as typed. */
  private void finishComposing() {
    for (int i = 0; composer.size() > 0 && i < WordComposer.DEFAULT_MAX_LENGTH; i++) {
      if (composingMode == ENGINE_LATIN || candidateSuggestions == null || candidateSuggestions.isEmpty()) {
        commitComposing();
      } else {
        pickComposing(0, candidateSuggestions.get(0).word);
      }
    }
  }

  private void resetComposing() {
    composer.reset();
    composingText = "";
    if (spellings.size() > 0) {
      spellings.clear();
      showSpellings();
    }
  }

  private void prepareEngine() {
    syncEngineLanguage();
    engine.setInputMode(composingMode);
    Engine.setStrokeModeNative(composingMode == ENGINE_STROKE);
  }

  /** The engine follows the input language; Chinese loads the user's words and contacts. */
  private void syncEngineLanguage() {
    String language = isChineseMode() ? "zh_CN" : "en";
    if (!language.equals(engineLanguage) && engine.setLanguage(language)) {
      engineLanguage = language;
    }
  }

  /** The composing input in the editor, its candidates and spellings, and the cloud's words. */
  private void showComposing(List<CharSequence> words) {
    inputState = INPUT_COMPOSING;
    composingText = composingDisplay(words);
    InputConnection ic = getCurrentInputConnection();
    if (ic != null) {
      ic.setComposingText(composingText, 1);
    }
    showCandidates(words, INPUT_COMPOSING);
    showSpellings();
    handler.removeCallbacks(cloudRequest);
    handler.postDelayed(cloudRequest, GeekActivity.GeekModeConfig.getCloudTriggerSpeed());
  }

  /**
   * Pinyin as the engine split it ("NiHao" shows as "ni'hao"), strokes as their characters,
   * English as typed or, on the keypad, as its first word.
   */
  private String composingDisplay(List<CharSequence> words) {
    String typed = composer.getText().toString();
    switch (composingMode) {
      case ENGINE_KEYPAD:
      case ENGINE_PINYIN:
        CharSequence raw = words == null || words.isEmpty() ? null : engine.getPinyinState().rawBuffer;
        if (raw == null || raw.length() == 0) {
          return typed;
        }
        StringBuilder pinyin = new StringBuilder();
        for (int i = 0; i < raw.length(); i++) {
          char c = raw.charAt(i);
          if (Character.isUpperCase(c) && pinyin.length() > 0 && pinyin.charAt(pinyin.length() - 1) != '\'') {
            pinyin.append('\'');
          }
          pinyin.append(Character.toLowerCase(c));
        }
        return pinyin.toString();
      case ENGINE_STROKE:
        StringBuilder strokes = new StringBuilder();
        for (int i = 0; i < typed.length(); i++) {
          strokes.append((char) KeyboardCharTables.getStrokeChar(typed.charAt(i)));
        }
        return strokes.toString();
      default:
        boolean keypad = typed.length() > 0 && Character.isDigit(typed.charAt(0));
        return keypad && words != null && !words.isEmpty() ? words.get(0).toString() : typed;
    }
  }

  private static ArrayList<Engine.FlagWord> toFlagWords(List<CharSequence> words) {
    ArrayList<Engine.FlagWord> list = new ArrayList<Engine.FlagWord>();
    if (words != null) {
      for (CharSequence word : words) {
        Engine.FlagWord flagWord = new Engine.FlagWord();
        flagWord.word = word.toString();
        list.add(flagWord);
      }
    }
    return list;
  }

  /** Shows candidates of the given input state; the composing input's come from the engine's pages. */
  private void showCandidates(List<CharSequence> words, int state) {
    inputState = state;
    candidateSuggestions = toFlagWords(words);
    if (candidateView == null) {
      return;
    }
    if (state == INPUT_COMPOSING) {
      candidateView.setCandidates(0, candidateSuggestions, null);
    } else {
      candidateView.setCloudCandidates(0, null);
      candidateView.setCandidateWords(words, false, false, false);
    }
    candidateView.setCandidateState(barState());
    if (candidatesExpanded) {
      matrixContainer.matrixCandidates.setCandidates(0, candidateSuggestions, null);
    }
    refreshBar();
  }

  private int barState() {
    if (candidateSuggestions == null || candidateSuggestions.isEmpty()) {
      return 0;
    }
    return inputState == INPUT_COMPOSING && composingMode != ENGINE_LATIN ? BAR_COMPOSING : BAR_CANDIDATES;
  }

  /** The bar shows its toolbar again. */
  private void clearCandidates() {
    inputState = INPUT_IDLE;
    candidateSuggestions = null;
    collapseCandidates();
    if (candidateView != null) {
      candidateView.clearCandidates(0, null);
      refreshBar();
    }
  }

  /** The bar lays out its arrows, toolbar and candidates for the candidates' state. */
  private void refreshBar() {
    if (candidateContainer != null) {
      candidateContainer.requestLayout();
    }
  }

  private void collapseCandidates() {
    if (candidatesExpanded) {
      candidatesExpanded = false;
      matrixContainer.matrixCandidates.setVisibility(View.GONE);
      matrixContainer.matrixCandidates.clearCandidates();
    }
  }

  /**
   * The keypad's spellings: in the column beside the 9-key keys while it shows, else in the
   * selector over the candidates, where the bar grows by the selector's row.
   */
  private void showSpellings() {
    CandidateLayout layout = candidateContainer == null ? null : candidateContainer.getCandidateLayout();
    spellings.clear();
    String[] hints = composingMode == ENGINE_KEYPAD && composer.size() > 0 ? engine.getPinyinState().hintWords : null;
    if (hints != null) {
      for (String hint : hints) {
        if (hint != null) {
          spellings.add(hint);
        }
      }
    }
    boolean column = !spellings.isEmpty() && matrixContainer != null
        && matrixContainer.verticalCandidates.getVisibility() == View.VISIBLE;
    if (column) {
      matrixContainer.verticalCandidates.setCandidateWords(new ArrayList<CharSequence>(spellings), false, false, false);
    } else if (spellingColumn) {
      refreshSymbolColumn();
    }
    spellingColumn = column;
    if (layout != null) {
      if (spellings.isEmpty()) {
        layout.setSelectorVisibility(View.GONE);
      } else {
        layout.setSpellList(new ArrayList<CharSequence>(spellings));
        layout.setSelectorVisibility(View.VISIBLE);
      }
      View selector = layout.findViewById(R.id.candidate_layout_selector);
      ViewGroup.LayoutParams bar = candidateContainer.getLayoutParams();
      int height = getBarHeight() + (selector.getVisibility() == View.VISIBLE ? selector.getLayoutParams().height : 0);
      if (bar.height != height) {
        bar.height = height;
        candidateContainer.setLayoutParams(bar);
      }
    }
  }

  /**
   * A composing candidate: the engine tells how much input it leaves, which composes on; a word
   * that takes the whole input is learnt and association follows.
   */
  private void pickComposing(int index, CharSequence word) {
    if (composingMode == ENGINE_LATIN) {
      resetComposing();
      clearCandidates();
      commitTyped(word);
      return;
    }
    // A cloud word (the cloud's list shown, state 2, outside search) takes the whole input.
    int remaining = engine.resetAfterCommit(candidateView != null && candidateView.getCloudSuggestionsState() == 2
        && !isSearchEnabled() ? -1 : index);
    engine.updateCache(engine.resolveCandidate(word.toString(), false));
    commitTyped(word);
    if (remaining > 0 && remaining < composer.size()) {
      composer.removeFirst(composer.size() - remaining);
      updateComposing(true);
    } else {
      resetComposing();
      showAssociation(word);
    }
  }

  private int associationMode() {
    return AppSettings.getIntWithDefault(AppSettings.association_mode, AppSettings.defaultAssociationMode);
  }

  /** Words that follow the last character committed, unless association is closed. */
  private void showAssociation(CharSequence committed) {
    List<CharSequence> words = null;
    if (isChineseMode() && associationMode() != ASSOCIATION_CLOSED && committed != null && committed.length() > 0) {
      words = engine.queryAssociation(committed.charAt(committed.length() - 1), 0);
    }
    if (words == null || words.isEmpty()) {
      clearCandidates();
    } else {
      showCandidates(words, INPUT_ASSOCIATION);
    }
  }

  /** The punctuation in the order the user takes it most. */
  private List<CharSequence> symbolList() {
    SymbolFrequencyManager symbols = SymbolFrequencyManager.getInstance();
    symbols.load();
    return isEmailInput() ? symbols.getEmailCharSequences()
        : isChineseMode() ? symbols.getZhCharSequences() : symbols.getEnCharSequences();
  }

  private void showSymbols() {
    showCandidates(symbolList(), INPUT_SYMBOLS);
  }

  /** The 9-key keyboards' symbol column: the lists the user edited (SymbolEditActivity). */
  private void refreshSymbolColumn() {
    spellingColumn = false;
    if (matrixContainer != null && matrixContainer.verticalCandidates != null) {
      matrixContainer.verticalCandidates.setCandidateWords(keyboardSwitcher.isDigitLayout(null) ? SymbolEditActivity.getDigitalSymbols()
          : isChineseMode() ? SymbolEditActivity.getCnSymbols() : SymbolEditActivity.getEnSymbols(), false, false, false);
    }
  }

  /** The cloud is asked once typing has paused for the geek mode's trigger time. */
  private final Runnable cloudRequest = new Runnable() {
    @Override
    public void run() {
      requestCloudWords();
    }
  };

  /**
   * Asks the cloud for words of the composing pinyin, as cloud input allows it: 0 on Wi-Fi only,
   * 1 on any network, 2 never; none while a failed request's wait (message 13) runs, nor for
   * pinyin shorter than the geek mode's length. Search fields ask for search suggestions instead.
   */
  private void requestCloudWords() {
    if (!cloudEnabled || candidateView == null || handler.hasMessages(13) || composer.size() == 0
        || !isChineseMode() || (composingMode != ENGINE_PINYIN && composingMode != ENGINE_KEYPAD)
        || composer.size() < (isSearchEnabled() ? GeekActivity.GeekModeConfig.getQuerySearchCloudTriggerPinyinLength()
            : GeekActivity.GeekModeConfig.getCloudPinyinLength())) {
      return;
    }
    int mode = AppSettings.getCloudInputMode();
    if (mode == AppSettings.cloudInputDisabledValue || !isNetworkAvailable() || mode == 0 && !NetworkState.isWifi()) {
      return;
    }
    candidateView.setCloudCandidates(1, null);
    if (isSearchEnabled()) {
      String first = candidateSuggestions == null || candidateSuggestions.isEmpty() ? composingText
          : candidateSuggestions.get(0).word;
      List<CharSequence> words = new ArrayList<CharSequence>();
      for (Engine.FlagWord word : candidateSuggestions == null ? new ArrayList<Engine.FlagWord>() : candidateSuggestions) {
        words.add(word.word);
      }
      SearchUtils.startSuggest(getSearchPrefix(), first, words, new CloudSuggestionListener(this));
    } else {
      CloudWordManager.getInstance().requestCloudWords(this, composingText.replace("'", ""),
          composer.getText().toString(), new CloudResultListener(this));
    }
  }

  /** The next (or previous) input language, with its keyboard. */
  private void switchLanguage(boolean next) {
    commitComposing();
    clearCandidates();
    if (next) {
      languageSwitcher.nextLanguage();
    } else {
      languageSwitcher.previousLanguage();
    }
    languageSwitcher.saveInputLanguage();
    reloadKeyboardForEditor();
  }

  /** Loads the keyboard the editor and the input language ask for, as startInputView does. */
  private void reloadKeyboardForEditor() {
    keyboardSwitcher.setSettings(languageSwitcher);
    keyboardSwitcher.clearStates(false);
    if (editorMode == KeyboardSwitcher.MODE_PHONE) {
      keyboardSwitcher.setModeOnly(KeyboardSwitcher.MODE_PHONE);
      keyboardSwitcher.setState(STATE_DIGITS);
    } else {
      keyboardSwitcher.setKeyboardMode(editorMode, editorOptions, false);
    }
    // The keys' symbols show, and a long press types them, unless the geek options hide them.
    if (currentKeyboard() != null) {
      currentKeyboard().setSuperscriptHidden(!isSuperscriptEnabled());
    }
    syncEngineLanguage();
    refreshSymbolColumn();
    updateShiftState();
  }

  /** The symbols of the input language, a page at a time (the shift key turns it). */
  private void openSymbols() {
    finishComposing();
    clearCandidates();
    keyboardSwitcher.clearStates(false);
    keyboardSwitcher.loadKeyboard(KeyboardSwitcher.MODE_NUMERIC, editorOptions, false, false);
  }

  private void hideInput() {
    commitComposing();
    clearCandidates();
    closeInputView();
  }

  public void onKey(int primaryCode, int[] keyCodes) {
    handleKey(primaryCode, keyCodes, null);
  }

  public void onKeyDetailed(int primaryCode, int[] keyCodes, int x, int y, int keyState, Keyboard.Key key) {
    performKeyFeedback();
    handleKey(primaryCode, keyCodes, key);
  }

  /** Text from a key or a popup is typed as it is, after the composing input. */
  public void onText(CharSequence text) {
    if (text != null && text.length() > 0) {
      finishComposing();
      clearCandidates();
      commitTyped(text);
    }
  }

  public void onTextDetailed(CharSequence text, Keyboard.Key key) {
    onText(text);
  }

  /** A swipe across the keyboard: to the left deletes, down hides the keyboard. */
  public void onSlide(int direction, int x, int y) {
    if (direction == CustomKeyboardView.SLIDE_LEFT) {
      handleDelete();
    } else if (direction == CustomKeyboardView.SLIDE_DOWN) {
      hideInput();
    }
  }

  /** A character picked from a key's popup keyboard. */
  public void onCodeSelect(int code) {
    commitCharacter(code);
  }

  /** The view reports the end of every touch as KEYCODE_MODE_URL; other codes act as keys. */
  public void onKeyCode(int code) {
    if (code != LatinKeyboardView.KEYCODE_MODE_URL) {
      handleKey(code, null, null);
    }
  }

  public void onPressDown() {
    notifyUserInteraction();
  }

  public void onPressUp() {
    notifyUserInteraction();
  }

  public void onCancel() {
    if (inputView != null) {
      inputView.dismissPopups();
    }
  }

  public void onCancelGesture() {
    onCancel();
  }

  /** Drops the composing input: it leaves the editor and the candidates close. */
  public void cancelComposing() {
    InputConnection ic = getCurrentInputConnection();
    if (ic != null && composingText.length() > 0) {
      ic.commitText("", 1);
    }
    resetComposing();
    clearCandidates();
  }

  /** Commits the composing input as typed: the letters, or the strokes and spellings shown. */
  public void commitComposing() {
    if (composer.size() == 0) {
      return;
    }
    String text = composingMode == ENGINE_LATIN ? composingText : composingText.replace("'", "");
    resetComposing();
    clearCandidates();
    commitTyped(text);
  }

  /** Commits text in place of the composing input: a cloud word, a voice result, pending text. */
  public void commitText(CharSequence text) {
    resetComposing();
    clearCandidates();
    commitTyped(text);
  }

  /** With composing the text replaces the composing input, else follows it; learn keeps it. */
  public void commitText(String text, boolean composing, boolean learn) {
    if (!composing) {
      commitComposing();
    }
    commitText(text);
    if (learn && isChineseMode()) {
      engine.updateCache(text);
    }
  }

  public void commitVoiceText(String text) {
    commitText(text);
  }

  public String composePendingText(CharSequence baseText, CharSequence text) {
    return (baseText == null ? "" : baseText.toString()) + (text == null ? "" : text.toString());
  }

  /** Removes the word of the candidate at index from the user's words. */
  public void deleteSegment(int index) {
    if (candidateSuggestions != null && index >= 0 && index < candidateSuggestions.size()) {
      engine.removeCache(engine.resolveCandidate(candidateSuggestions.get(index).word, false));
    }
  }

  public void flushInput() {
    commitComposing();
  }

  /** The composing input, or else the selection, or else the text before or after the cursor. */
  public CharSequence getInputText(boolean composing, boolean selected, boolean before) {
    if (composing) {
      return composer.getText().toString();
    }
    InputConnection ic = getCurrentInputConnection();
    CharSequence text = null;
    if (ic != null) {
      text = selected ? ic.getSelectedText(0)
          : before ? ic.getTextBeforeCursor(TEXT_AROUND_CURSOR, 0) : ic.getTextAfterCursor(TEXT_AROUND_CURSOR, 0);
    }
    return text == null ? "" : text;
  }

  /** An action the editor can't take (a GIF in a password field) is only reported. */
  public void handleBlockedAction() {
    UiUtils.showToastBottom(this, getString(R.string.gif_not_supported), Toast.LENGTH_SHORT);
  }

  /** The delete key: it edits the composing input first, then the editor's text. */
  public void handleDelete() {
    if (composer.size() > 0) {
      composer.deleteLast();
      if (composer.size() == 0) {
        cancelComposing();
      } else {
        updateComposing(true);
      }
      return;
    }
    clearCandidates();
    InputConnection ic = getCurrentInputConnection();
    if (ic != null) {
      CharSequence selected = ic.getSelectedText(0);
      if (selected != null && selected.length() > 0) {
        ic.commitText("", 1);
      } else if (Build.VERSION.SDK_INT >= 24) {
        ic.deleteSurroundingTextInCodePoints(1, 0);
      } else {
        ic.deleteSurroundingText(1, 0);
      }
    }
  }

  public void handleDeleteKey() {
    handleDelete();
  }

  /** After a special action (a GIF shared for the typed word) the input starts afresh. */
  public void handleSpecialKey(int code, int tag) {
    cancelComposing();
  }

  /** A touch lifted outside the candidates folds them. */
  public void handleTouchUp() {
    collapseCandidates();
  }

  public void insertText(CharSequence text) {
    onText(text);
  }

  /** The user acts: the pending automatic commit (message 11) is called off. */
  public void notifyUserInteraction() {
    handler.removeMessages(11);
  }

  public void onInputViewTouched() {
    notifyUserInteraction();
  }

  public void prepareTouch() {
    notifyUserInteraction();
  }

  /** The composing input stays as typed before the recognized text follows it. */
  public void prepareVoiceCommit() {
    commitComposing();
  }

  /** An action that earns points (10: a word uploaded) has the input counter submit (message 39). */
  public void recordAction(int action) {
    handler.removeMessages(39);
    handler.sendEmptyMessage(39);
  }

  /** Takes the input language to the engine and the editor's capitals to the shift key. */
  public void refreshInputState(boolean force) {
    syncEngineLanguage();
    updateShiftState();
    if (force && composer.size() > 0) {
      updateComposing(true);
    }
  }

  public void resetInput() {
    commitMode = 0;
    cancelComposing();
  }

  public void setCommitMode(int mode) {
    commitMode = mode;
  }

  public void setInputState(int state) {
    if (state == INPUT_IDLE) {
      resetInput();
    }
    inputState = state;
  }

  /** 0 takes the keyboard back from the symbols to the editor's letters, others open them. */
  public void setSymbolState(int state) {
    if (state == 0) {
      if (isSymbolState(true)) {
        reloadKeyboardForEditor();
      }
    } else if (!isSymbolState(true)) {
      openSymbols();
    }
  }

  public void setVoiceMode(int mode) {
    AppSettings.putInt("voice_input", mode);
    VoiceInput.getInstance().switchMode(mode);
  }

  /** Asks the engine for the composing input's candidates and shows them with the input. */
  public void updateComposing(boolean force) {
    if (composer.size() == 0) {
      cancelComposing();
      return;
    }
    prepareEngine();
    showComposing(engine.queryCandidates("", composer.getText().toString(), 0, NO_SPELLING, PAGE_SIZE));
  }

  public int getInputState() {
    return inputState;
  }

  public boolean hasComposingText() {
    return composer.size() > 0;
  }

  public boolean isComposing() {
    return composer.size() > 0;
  }

  public boolean isComposingActive() {
    return isComposing() || composingEditing;
  }

  public boolean isComposingInProgress() {
    return isComposing();
  }

  public boolean isComposingState(boolean current) {
    return isComposing();
  }

  /** A download the candidates wait on reports (message 27); once done (0) they are asked again. */
  public void candidateClick(int status, int state) {
    if (status == 0) {
      updateSuggestions();
    }
  }

  /** A word touched in the candidate strip, by its index among the IME's candidates. */
  public void pickSuggestionManually(int index, CharSequence word) {
    candidateIndex = index;
    collapseCandidates();
    switch (inputState) {
      case INPUT_COMPOSING:
        pickComposing(index, word);
        break;
      case INPUT_ASSOCIATION:
        commitTyped(word);
        if (associationMode() == ASSOCIATION_CONTINUOUS) {
          showAssociation(word);
        } else {
          clearCandidates();
        }
        break;
      case INPUT_SYMBOLS:
        SymbolFrequencyManager.getInstance().recordSymbol(word.toString());
        clearCandidates();
        commitTyped(word);
        break;
      default:
        // Handwriting results: in commit mode 1 the pick replaces the result committed first.
        InputConnection ic = getCurrentInputConnection();
        if (commitMode == 1 && ic != null && lastCommitLength > 0) {
          ic.deleteSurroundingText(lastCommitLength, 0);
        }
        commitTyped(word);
        break;
    }
  }

  /** An item picked in the selector under the candidates: a spelling, or a symbol to type. */
  public void pickCandidate(int index, String item, boolean fromSecondMenu) {
    if (!fromSecondMenu && composingMode == ENGINE_KEYPAD && composer.size() > 0
        && index >= 0 && index < spellings.size()) {
      prepareEngine();
      showComposing(engine.queryCandidatesByTouch(index, 0, PAGE_SIZE));
    } else {
      onText(item);
    }
  }

  /** A spelling held in the selector is chosen as if touched; ü stands for the v typed. */
  public void sendCandidateText(int code, String text, int flags) {
    int index = spellings.indexOf(text.replace((char) 252, 'v'));
    pickCandidate(index, text, index < 0);
  }

  public boolean isFloatingSuggestionShowing(boolean current) {
    return candidatesExpanded;
  }

  public void showFloatingSuggestion() {
    expandCandidates();
  }

  public void setComposingEditing(boolean editing) {
    composingEditing = editing;
  }

  public boolean hasPendingText() {
    return pendingText != null && pendingText.length() > 0;
  }

  public void clearCandidateState() {
    clearCandidates();
  }

  /** Spreads the candidates over the keyboard (the matrix), from the first, fetching more. */
  public void expandCandidates() {
    CandidateView matrix = matrixContainer == null ? null : matrixContainer.matrixCandidates;
    if (matrix == null || candidateSuggestions == null || candidateSuggestions.isEmpty()) {
      return;
    }
    // The engine pages anew, so the matrix fetches from where its own candidates end.
    updateSuggestions();
    matrix.setCandidates(0, candidateSuggestions, null);
    matrix.setVisibility(View.VISIBLE);
    candidatesExpanded = true;
  }

  public int getCandidateIndex() {
    return candidateIndex;
  }

  public void refreshDisplay(int index) {
    candidateIndex = index;
    updateSuggestions();
  }

  /** The text before the cursor, which search suggestions continue. */
  public String getSearchPrefix() {
    CharSequence before = getInputText(false, false, true);
    return before.length() > SEARCH_PREFIX_LENGTH
        ? before.subSequence(before.length() - SEARCH_PREFIX_LENGTH, before.length()).toString()
        : before.toString();
  }

  /** No item of the spelling and symbol selectors has a second menu. */
  public List<CharSequence> getSecondMenuItems() {
    return secondMenuItems;
  }

  public boolean hasSecondMenu(String item) {
    return secondMenuItems.contains(item);
  }

  /** The wait after a failed cloud request is over (message 13): the words are asked again. */
  public void onCloudTimeout() {
    if (inputState == INPUT_COMPOSING) {
      requestCloudWords();
    }
  }

  /** A toolbar item opens: the expanded candidates fold. */
  public void onSecondMenuItemClick() {
    collapseCandidates();
  }

  public void prepareSelection() {
    notifyUserInteraction();
  }

  /** The network was turned on: the cloud is asked for the composing input now. */
  public void refreshCloudInput(boolean force) {
    handler.removeMessages(13);
    if (force || inputState == INPUT_COMPOSING) {
      requestCloudWords();
    }
  }

  /** The bar's clear button: the composing input and the candidates go. */
  public void resetCandidates() {
    cancelComposing();
  }

  public void selectItem(int position) {
    if (candidateSuggestions != null && position >= 0 && position < candidateSuggestions.size()) {
      pickSuggestionManually(position, candidateSuggestions.get(position).word);
    }
  }

  public void setCandidateState(int state) {
    if (candidateView != null) {
      candidateView.setCandidateState(state);
      refreshBar();
    }
  }

  /** The expanded candidates show or fold; the bar takes the state given. */
  public void setCandidateVisibleMode(boolean visible, int mode) {
    if (visible) {
      expandCandidates();
    } else {
      collapseCandidates();
    }
    candidateView.setCandidateState(mode);
  }

  public void setCloudEnabled(boolean enabled) {
    cloudEnabled = enabled;
    if (!enabled) {
      CloudWordManager.getInstance().cancelTask();
      if (candidateView != null) {
        candidateView.setCloudCandidates(0, null);
      }
    }
  }

  /** The tutorial's words, with its pinyin as the hint. */
  public void setCourseCandidates(String[] words, String hint, String[] scenes) {
    setCourseCandidatesFlagged(words, hint, scenes, true);
  }

  /** The tutorial's words; those among scenes are marked as scene words, after the old marks unless replace. */
  public void setCourseCandidatesFlagged(String[] words, String hint, String[] scenes, boolean replace) {
    if (candidateView == null) {
      return;
    }
    candidateSuggestions = toFlagWords(words == null ? null : Arrays.<CharSequence>asList(words));
    candidateView.setCandidates(0, candidateSuggestions, hint);
    if (replace) {
      candidateView.refreshSceneWords();
    }
    if (scenes != null) {
      for (String scene : scenes) {
        candidateView.markUploadedWord(scene, true);
      }
    }
    refreshBar();
  }

  /** The left arrow pages the candidates back. */
  public void showPreviousCandidates(boolean page, boolean animated) {
    candidateView.flipPage(0);
  }

  public void stopCloudInput() {
    setCloudEnabled(false);
  }

  /** The right arrow while composing Chinese: the candidates expand over the keyboard or fold. */
  public void toggleCandidateMode() {
    if (candidatesExpanded) {
      collapseCandidates();
    } else {
      expandCandidates();
    }
  }

  public void updateCandidateState() {
    if (candidateView != null) {
      candidateView.setCandidateState(barState());
    }
  }

  /** Asks again for what the candidates show: the composing input's words or the association. */
  public void updateSuggestions() {
    if (inputState == INPUT_COMPOSING) {
      updateComposing(true);
    } else if (inputState == INPUT_ASSOCIATION) {
      showAssociation(lastCommitted);
    }
  }

  /** A suggestion accepted in a dialog is committed. */
  public void applySuggestion(Engine.FlagWord suggestion) {
    commitText(suggestion.word);
  }

  public boolean isSearchDisabled() {
    return !isNetworkEnabled();
  }

  /** Search fields get search suggestions before the candidates. */
  public boolean isSearchEnabled() {
    return (editorOptions & EditorInfo.IME_MASK_ACTION) == EditorInfo.IME_ACTION_SEARCH && isNetworkAvailable();
  }

  public void changeKeyboard(int type) {
    switchKeyboard(type, false);
  }

  /** The toolbar's keyboard item alternates the 9-key and the 26-key keyboard of the language. */
  public int getNextKeyboard() {
    if (isChineseMode()) {
      return chineseType() == TYPE_PINYIN_9 ? TYPE_PINYIN_26 : TYPE_PINYIN_9;
    }
    return englishType() == TYPE_ENGLISH_9 ? TYPE_ENGLISH_26 : TYPE_ENGLISH_9;
  }

  public int getKeyboardType(boolean chinese) {
    return chinese ? chineseType() : englishType();
  }

  public String getLanguageSetting() {
    return languageSwitcher.getCurrentLanguageName();
  }

  public void prepareKeyboardSwitch() {
    commitComposing();
  }

  public void prepareSwitchPopup() {
    if (candidateView != null) {
      candidateView.dismissCandidatePopups();
    }
  }

  /**
   * Switches to a keyboard of the input type menu: 1-4 Chinese (pinyin 9-key, 26-key, strokes,
   * handwriting), 6 and 7 English (9-key, 26-key), 8 URL and 9 email for the editor at hand. The
   * choice is kept in the settings and takes the keyboard's language with it.
   */
  public void switchKeyboard(int type, boolean force) {
    switchKeyboardWithSubMode(type, editorOptions, force);
  }

  /** The 9-key pinyin keyboard in one of its styles: 0 classic, 1-3 after other apps. */
  public void switchKeyboardWithLayout(int type, int layout, boolean force) {
    AppSettings.putInt(AppSettings.keyboard9KeysStyle, layout);
    keyboardSwitcher.clearKeyboardCache();
    switchKeyboard(type, force);
  }

  public void switchKeyboardWithSubMode(int type, int subMode, boolean force) {
    commitComposing();
    boolean chinese = type <= TYPE_HANDWRITING;
    if (type == TYPE_URL || type == TYPE_EMAIL) {
      editorMode = type == TYPE_URL ? KeyboardSwitcher.MODE_URL : KeyboardSwitcher.MODE_EMAIL;
    } else if (chinese) {
      AppSettings.putInt(AppSettings.chInputType, type);
      keyboardSwitcher.setStrokeInputMode(type == TYPE_STROKE);
    } else {
      AppSettings.putInt(AppSettings.enInputType, type);
    }
    int language = languageSwitcher.findLanguageIndex(chinese ? "zh" : "en");
    if (language >= 0) {
      languageSwitcher.setCurrentIndex(language);
      languageSwitcher.saveInputLanguage();
    }
    editorOptions = subMode;
    reloadKeyboardForEditor();
  }

  /** The keys are drawn again, with force all of their parts. */
  public void updateKeyboardState(boolean force) {
    LatinKeyboard keyboard = currentKeyboard();
    if (keyboard != null) {
      keyboard.refreshAllKeys(true, force);
      inputView.invalidateAllKeys();
    }
  }

  /** The emoji panel opens from the toolbar, so the number key's long press types '.'. */
  public boolean canToggleEmoji(boolean current, boolean force) {
    return false;
  }

  /** The pinyin selectors show the v typed for ü as ü. */
  public boolean shouldShowUmlaut(boolean current) {
    return isPinyinInput();
  }

  /** GIFs and the like can't go to a password field or a closed editor. */
  public boolean isActionBlocked(boolean current) {
    return getCurrentInputConnection() == null || isRestrictedInput(current);
  }

  /** Keys type their characters: no composing input and no candidates. */
  public boolean isCandidatesStopped(boolean current) {
    return composingMode() == 0;
  }

  public boolean isCapsLocked(boolean current, boolean shiftLocked) {
    LatinKeyboard keyboard = currentKeyboard();
    return keyboard != null && keyboard.isShiftLocked();
  }

  /** Letters stand for themselves (English, or keys that type directly), not for pinyin. */
  public boolean isCharMode(boolean current) {
    int mode = composingMode();
    return mode == 0 || mode == ENGINE_LATIN;
  }

  /** The keyboards have no currency key. */
  public boolean isCurrencyEnabled() {
    return false;
  }

  /** A long press on a digit types it, with no popup of choices. */
  public boolean isDigitPopupMode(boolean current) {
    return false;
  }

  public boolean isEmailInput() {
    return keyboardSwitcher.getKeyboardMode() == KeyboardSwitcher.MODE_EMAIL;
  }

  public boolean isEmojiMode() {
    return isEmojiPanelShown();
  }

  /** The GIFs of a typed word are listed over the bar. */
  public boolean isGifMode() {
    return candidateContainer != null && candidateContainer.isWordListPopupShowing();
  }

  public boolean isSymbolMode() {
    return isSymbolState(true);
  }

  public boolean isHandwritingAllowed() {
    return isChineseMode() && !isRestrictedInput(true);
  }

  /** While the keyboard's layout is adjusted or no editor is bound, the toolbar rests. */
  public boolean isInputBlocked(boolean current) {
    return isTouchBlocked() || getCurrentInputConnection() == null;
  }

  /** Locked while the layout is adjusted, and with checkScreen also while the screen is locked. */
  public boolean isInputLocked(boolean checkScreen) {
    return isTouchBlocked() || (checkScreen && isLocked());
  }

  public boolean isMultiLanguageMode(boolean current, boolean force) {
    return languageSwitcher.getLocaleCount() > 1;
  }

  public boolean isNumberPadMode() {
    return keyboardSwitcher.isDigitLayout(null);
  }

  /** The editor takes numbers, phone numbers or dates. */
  public boolean isNumericInput() {
    return editorMode == KeyboardSwitcher.MODE_PHONE;
  }

  /** The key press preview is off in the settings. */
  public boolean isPreviewSuppressed() {
    return !AppSettings.isOpen26KeyPressPrompt();
  }

  /** URL, email and password fields offer punctuation without emoticons. */
  public boolean isPunctuationOnly() {
    return isFullQwerty(true);
  }

  /** Password fields take neither emoji nor voice. */
  public boolean isRestrictedInput(boolean current) {
    return keyboardSwitcher.getKeyboardMode() == KeyboardSwitcher.MODE_PASSWORD;
  }

  /** Chinese input on a pinyin keyboard (9-key or QWERTY). */
  public boolean isPinyinInput() {
    return isChineseMode() && (chineseType() == TYPE_PINYIN_9 || chineseType() == TYPE_PINYIN_26);
  }

  /** Only a composing input's spellings are typed by holding them in the selector. */
  public boolean isSpecialInputMode() {
    return inputState != INPUT_COMPOSING;
  }

  /** On the digit keyboard a long press types the digit's symbol. */
  public boolean isSymbolDigitMode() {
    return keyboardSwitcher.isDigitLayout(null);
  }

  /** The symbol keyboard is loaded. */
  public boolean isSymbolState(boolean current) {
    return keyboardSwitcher.getKeyboardMode() == KeyboardSwitcher.MODE_NUMERIC;
  }

  public boolean isUrlInput() {
    return keyboardSwitcher.getKeyboardMode() == KeyboardSwitcher.MODE_URL;
  }

  public boolean isUrlInput(boolean current) {
    return isUrlInput();
  }


  // ---------------------------------------------------------------------------------------------
  // Words, popups, panels, screens and feedback

  /** The list end that the phrase panels show as their "add a phrase" entry. */
  static final String ADD_CUSTOM_WORD_FLAG = "-add-custom-word-flag-";

  private List<CharSequence> emoticonWords = new ArrayList<CharSequence>();
  private boolean littleCourseActive;
  private boolean keyHighlighted;
  private int highlightedCode;
  private SoundListPlayer soundPlayer;
  private KeyboardMusicPlayer musicPlayer;

  /** Opens the screen from the keyboard; a service starts it in a task of its own. */
  private void startScreen(Intent intent) {
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    startActivity(intent);
  }

  /** A word the user put up at a place: the engine offers it there, uploaded or not. */
  public void addCachedSceneWord(String key, String pinyin, String extra, String latlng, boolean uploaded) {
    addSceneWord(pinyin, key, latlng);
  }

  /** Opens the phrase screen to add a phrase of the type (0 text, 1 e-mail, 2 web address). */
  public void addCustomWord(int type, String word) {
    dismissPopups();
    Intent intent = new Intent(this, CustomWordActivity.class);
    intent.putExtra("from", type == 1 ? "email" : type == 2 ? "url" : "all");
    intent.putExtra("key", word);
    startScreen(intent);
  }

  /** A word of the place latlng: the engine learns it as a scene word. */
  public void addSceneWord(String pinyin, String word, String latlng) {
    if (word != null && dictionaryEngine.updateSceneWord(word)) {
      handler.sendEmptyMessage(5);
    }
  }

  /** Forgets the recently used emoji, symbols and GIFs. */
  public void clearInputHistory() {
    EmojiManager.getInstance().clearHistory();
    RecentSymbols.getInstance().clear();
  }

  /** The view whose window the backup and restore progress attaches to. */
  public View getBackupData() {
    return inputView != null ? inputView : candidateContainer;
  }

  /** Whether a scene word request runs silently: only while no keyboard shows its result. */
  public boolean getCurrentScene() {
    return !keyboardShown;
  }

  /**
   * The saved phrases of the type (0 all, 1 e-mail, 2 web address), ending with the entry that
   * adds one. All phrases start with today's date and the time, which the panels insert when
   * picked.
   */
  public String[] getCustomWords(int type) {
    List<String> words = new ArrayList<String>();
    if (type == 0) {
      Calendar now = Calendar.getInstance();
      words.add(getString(R.string.standard_date, now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1,
          now.get(Calendar.DAY_OF_MONTH)));
      words.add(getString(R.string.standard_time, now.get(Calendar.HOUR_OF_DAY), now.get(Calendar.MINUTE)));
    }
    words.addAll(CustomPhraseStore.getInstance().getWords(type));
    words.add(ADD_CUSTOM_WORD_FLAG);
    return words.toArray(new String[words.size()]);
  }

  /** The emoticon categories: the recently used ones first. */
  public Collection<? extends CharSequence> getEmoticonCategories() {
    List<CharSequence> categories = new ArrayList<CharSequence>();
    categories.add(EmojiManager.categoryTitles[0]);
    categories.addAll(Arrays.asList(getResources().getStringArray(R.array.emoticon_categories)));
    return categories;
  }

  /** The emoticons loadEmoticons last loaded. */
  public List<CharSequence> getEmoticonWords() {
    return emoticonWords;
  }

  /** The GIF packs: the recently sent GIFs first, then the downloaded packs. */
  public Collection<? extends CharSequence> getGifCategories() {
    List<CharSequence> categories = new ArrayList<CharSequence>();
    categories.add(EmojiManager.categoryTitles[0]);
    for (GifList.GifItem item : GifManager.getInstance().getGifList()) {
      categories.add(item.getTitle());
    }
    return categories;
  }

  /**
   * Loads the emoticons of the category: 0 the recently used symbols, the others the packs
   * emoticon_categories names. An unknown category loads none.
   */
  public void loadEmoticons(int category, boolean show, boolean fetch) {
    emoticonWords = new ArrayList<CharSequence>();
    if (category == 0) {
      emoticonWords.addAll(RecentSymbols.getInstance().getValuesOfType(RecentSymbols.TYPE_SYMBOL));
      return;
    }
    TypedArray packs = getResources().obtainTypedArray(R.array.emoticon_packs);
    try {
      if (category - 1 < packs.length()) {
        emoticonWords.addAll(Arrays.asList(getResources().getStringArray(packs.getResourceId(category - 1, 0))));
      }
    } finally {
      packs.recycle();
    }
  }

  /** A GIF goes out after whatever was being composed. */
  public void prepareGifShare() {
    commitComposing();
  }

  /** The phrases the server recommended (PrivateWordRecommendRequest keeps them). */
  public static String[] getRecommendWords() {
    synchronized ("private_word_lock") {
      String list = AppSettings.getString(AppSettings.privateWordList, "");
      return list.length() == 0 ? new String[0] : list.split(",");
    }
  }

  public static String[] getRecommendedCustomWords() {
    return getRecommendWords();
  }

  /** The user's input habits sent with the cloud words: keyboards, fuzzy pinyin and cloud mode. */
  public static String getHabitInfo() {
    return "ch=" + AppSettings.getIntWithDefault(AppSettings.chInputType, AppSettings.defaultChInputType)
        + ";en=" + AppSettings.getIntWithDefault(AppSettings.enInputType, AppSettings.defaultEnInputType)
        + ";fuzzy=" + (instance != null ? instance.getPinyinFuzzyFlag() : 0)
        + ";cloud=" + AppSettings.getCloudInputMode();
  }

  /** The habits went out; the next upload waits a day (CloudWordTask keeps the time). */
  public static void onHabitInfoUploaded() {
    FileLogger.logVerbose("habit", "habit info uploaded");
  }

  /** Drops the scene words: those of the engine, the places they came from and their files. */
  public static void setSensitiveWords() {
    Engine.getInstance().clearSceneWordData();
    Engine.getInstance().saveUserData(ChocolateIME.appContext);
    ChocolateDatabaseHelper db = new ChocolateDatabaseHelper(ChocolateIME.appContext);
    db.clearTable(ChocolateDatabaseHelper.TABLE_SCENE_WORDS);
    db.close();
    FileUtils.deleteRecursively(new File(SceneWordManager.SCENE_DIR));
  }

  /** Drops the downloaded scene words, in the background while a keyboard runs. */
  public static void resetUserData() {
    if (instance == null) {
      setSensitiveWords();
    } else if (instance.resetTask == null) {
      instance.resetTask = new ResetTaskRunnable(instance);
      instance.resetTask.start();
    }
  }

  /** Gives back the cloud words the user deleted. */
  public static void clearUserData() {
    ChocolateDatabaseHelper db = new ChocolateDatabaseHelper(ChocolateIME.appContext);
    db.clearTable(ChocolateDatabaseHelper.TABLE_CLOUD_WORDS_BLACKLIST);
    db.close();
  }

  public void runResetTask() {
    setSensitiveWords();
  }

  /** Over a transparent theme a popup shows the keyboard's own background, framed or not. */
  public void applyKeyboardBackground(View view, boolean border) {
    Drawable background = KeyboardTheme.keyboardBackground;
    if (view == null || background == null) {
      return;
    }
    view.setBackgroundDrawable(UiUtils.applyColorFilterToDrawable(background.getConstantState().newDrawable().mutate()));
    Rect frame = new Rect();
    if (border && KeyboardTheme.popupBackground != null) {
      KeyboardTheme.popupBackground.getPadding(frame);
    }
    view.setPadding(frame.left, frame.top, frame.right, frame.bottom);
  }

  public void applyPopupStyle(View view, boolean border) {
    applyKeyboardBackground(view, border);
  }

  /** The GIFs offered for a word close. */
  public void closeGifPopup() {
    if (candidateContainer != null) {
      candidateContainer.dismissWordListPopup();
    }
  }

  /** Closes the panel the candidate bar opened. */
  public void dismissPopup() {
    if (candidateContainer != null) {
      candidateContainer.dismissPopup(false);
    }
    setPopupVisible(false, false);
  }

  /** Closes every panel and popup over the keyboard. */
  public void dismissPopups() {
    PopupHelper.dismissAll();
    hideKeyboardPanels();
    dismissPopup();
    closeGifPopup();
  }

  /** The tutorial ended: its key is released and the space key shows no indicator. */
  public void endLittleCourse() {
    littleCourseActive = false;
    if (keyHighlighted) {
      toggleKeyHighlight(highlightedCode, null);
    }
    setVisibleFlag(false);
  }

  /** A toolbar item was picked: the key previews, the candidates' and the handwriting panels close. */
  public void hideKeyboardPanels() {
    if (inputView != null) {
      inputView.dismissPopups();
    }
    if (candidateView != null) {
      candidateView.dismissCandidatePopups();
    }
    if (handwritingPanel != null) {
      handwritingPanel.dismiss();
    }
  }

  public boolean isInputViewVisible(boolean current) {
    return inputView != null && inputView.isShown();
  }

  public boolean isLittleCourseActive() {
    return littleCourseActive;
  }

  /** An item of the settings panel was picked. */
  public void onCommonSettingClick() {
    playClickFeedback();
  }

  /** The emoji panel asks for its layout again. */
  public void onEmojiPopupMessage() {
    if (candidateContainer != null) {
      candidateContainer.refreshPopup();
    }
  }

  /** The voice tool was held. */
  public void onMenuLongClick() {
    performKeyFeedback();
  }

  /**
   * The toolbar's first showing is over: the first time the keyboard opens the tutorial over
   * itself, afterwards it points at the tools once.
   */
  public void onTopAnimationFinished() {
    if (candidateContainer == null || inputView == null) {
      return;
    }
    if (!AppSettings.getBoolean(AppSettings.octopusToastTutorialDisplayed, false)) {
      AppSettings.putBoolean(AppSettings.octopusToastTutorialDisplayed, true);
      CandidateViewTopContainer.popWindow = new LittleCoursePopWindow(this, this, inputView);
    } else {
      handler.postDelayed(new KeyboardHintRunnable(candidateContainer), 500);
    }
  }

  /** Toolbar item 4: the lottery. */
  public void onTopButtonClick() {
    startScreen(new Intent(this, PointsLotteryTabActivity.class));
  }

  public void onTutorialFinished() {
    bubbleTutorial = null;
    AppSettings.putBoolean(AppSettings.octopusToastTutorialDisplayed, true);
  }

  public void refreshHandwritingView() {
    if (handwritingPanel != null) {
      handwritingPanel.refreshStyle();
    }
  }

  /** The voice panel is laid out again for the keyboard's new size. */
  public void refreshVoiceView() {
    if (candidateContainer != null && candidateContainer.isPopupShowing()) {
      candidateContainer.refreshPopup();
    }
  }

  /** An engine picked in the candidate strip's voice list. */
  public void selectVoiceItem(int position) {
    setVoiceMode(position);
  }

  /** A tutorial page starts over: nothing composed, no key highlighted. */
  public void resetLittleCourseKeyboard() {
    resetCandidates();
    if (keyHighlighted) {
      toggleKeyHighlight(highlightedCode, null);
    }
    refreshKeyboard();
  }

  /** The function button was held: the menu of screens and input methods. */
  public void showFunctionMenu() {
    menuItems = new ArrayList<CharSequence>();
    menuItems.add(getString(R.string.common_setting_theme));
    menuItems.add(getString(R.string.input_method_picker));
    menuItems.add(getString(R.string.about_octopus));
    menuItems.add(getString(R.string.help_feedback_title));
    menuItems.add(getString(R.string.set_system_inputMethod));
    if (isInstalled("com.sohu.inputmethod.sogou")) {
      menuItems.add(getString(R.string.switch_to_sougo));
    }
    if (isInstalled("com.baidu.input")) {
      menuItems.add(getString(R.string.switch_to_baidu));
    }
    CustomDialog dialog = new CustomDialog(this);
    dialog.setTitle(R.string.tool_title_settings);
    dialog.showItemList(menuItems.toArray(new String[menuItems.size()]), -1, new InputMethodPickerListener(this));
    dialog.setWindowToken(getKeyboardWindowToken());
    dialog.show();
  }

  private boolean isInstalled(String packageName) {
    try {
      getPackageManager().getPackageInfo(packageName, 0);
      return true;
    } catch (PackageManager.NameNotFoundException e) {
      return false;
    }
  }

  /** Toolbar item 16: the settings. */
  public void showMoreMenu() {
    openSettingsScreen();
  }

  public void showMoreSettings() {
    openSettingsScreen();
  }

  private void openSettingsScreen() {
    dismissPopups();
    startScreen(new Intent(this, SettingActivity.class));
  }

  /** Lays out again the panel that was open while the keyboard changed its size. */
  public void showPanel(int panel, boolean animated) {
    if (candidateContainer != null) {
      candidateContainer.refreshLayout();
    }
  }

  /** The phrase panel over the keyboard: picking a phrase types it. */
  public void showPrivatePhrase() {
    if (candidateContainer == null || inputView == null) {
      return;
    }
    CustomWordPopup popup = new CustomWordPopup(this, this, getScreenWidth(),
        inputView.getHeight() + candidateContainer.getHeight());
    popup.refresh();
    popup.setOutsideTouchable(false);
    popup.setBackgroundDrawable(new BitmapDrawable());
    int[] xy = new int[2];
    candidateContainer.getLocationInWindow(xy);
    popup.showAtLocation(candidateContainer, Gravity.NO_GRAVITY, xy[0] + getCandidatePaddingLeft(), xy[1]);
  }

  public void showThemeSettings() {
    openThemeSettings();
  }

  public void startLittleCourse() {
    littleCourseActive = true;
  }

  public boolean isKeyHighlighted() {
    return keyHighlighted;
  }

  /** The tutorial shows the key with the code pressed, or releases it again. */
  public void toggleKeyHighlight(int code, int[] codes) {
    keyHighlighted = !keyHighlighted;
    highlightedCode = keyHighlighted ? code : 0;
    Keyboard.Key key = getKey(code);
    if (key != null) {
      key.pressed = keyHighlighted;
      refreshKeyboard();
    }
  }

  /** Tells the keyboard whether the tutorial's key counts as highlighted. */
  public void setHighlight(boolean highlight) {
    keyHighlighted = highlight;
  }

  /** The tutorial's space key shows the language indicator, as after a slide. */
  public void setVisibleFlag(boolean visible) {
    spaceIndicatorShown = visible;
    spaceIndicatorOn = visible;
    refreshKeyboard();
  }

  /** The view the size adjustment is laid over. */
  public View getKeyboardAdjustParam() {
    return inputRoot;
  }

  /** Lays the resize and move handles over the keyboard; what is dragged there stays. */
  public void adjustKeyboard(View anchor) {
    if (anchor == null || matrixContainer == null || candidateContainer == null) {
      return;
    }
    dismissPopups();
    new KeyboardAdjustPopup(this).show(anchor, inputView, matrixContainer, candidateContainer, keyboardSwitcher,
        candidateContainer);
  }

  /** A message with one button; outside a screen it attaches to the keyboard's window. */
  public static void showMessageDialog(Context context, String title, String button, String message, int type) {
    CustomDialog dialog = new CustomDialog(context);
    if (title != null) {
      dialog.setMessage(title);
    } else {
      dialog.setTitle(R.string.prompt);
    }
    dialog.showMessage(message);
    if (button != null) {
      dialog.setPositiveButton(button, new InfoDismissClickListener(instance));
    } else {
      dialog.setPositiveButton(R.string.ok, new InfoDismissClickListener(instance));
    }
    if (!(context instanceof Activity) && instance != null) {
      dialog.setWindowToken(instance.getKeyboardWindowToken());
    }
    dialog.show();
  }

  public static void showMessage(Context context, String title, String button, String message, int type) {
    showMessageDialog(context, title, button, message, type);
  }

  public void showAlertDialog(String title, String message) {
    showMessageDialog(this, title, null, message, 0);
  }

  /** A message about the cloud functions; the candidates are drawn again once it closes. */
  public void showCloudAlertDialog(String title, String message) {
    CustomDialog dialog = new CustomDialog(this);
    dialog.setMessage(title);
    dialog.showMessage(message);
    dialog.setPositiveButton(R.string.ok, new ImeDismissClickListener(this));
    dialog.setOnDismissListener(new ImeDialogDismissListener(this));
    dialog.setWindowToken(getKeyboardWindowToken());
    dialog.show();
  }

  public void launchActivity(Class<?> activity) {
    startScreen(new Intent(this, activity));
  }

  public void openActivity(Class<?> activity) {
    dismissPopups();
    launchActivity(activity);
  }

  public void openAbout() {
    launchActivity(AboutActivity.class);
  }

  public void openFeedback() {
    launchActivity(FeedbackActivity.class);
  }

  /** The system's list of input methods. */
  public void openInputSettings() {
    startScreen(new Intent(android.provider.Settings.ACTION_INPUT_METHOD_SETTINGS));
  }

  /** The music keyboard's page of the sound screen. */
  public void openMoreSettings() {
    Intent intent = new Intent(this, SoundSelectActivity2.class);
    intent.putExtra(SoundSelectActivity2.SAVED_TAB_KEY, SoundSelectActivity2.TAB_MUSIC);
    startScreen(intent);
  }

  /** Toolbar item 5: the phrase screen. */
  public void openPrivateWords() {
    addCustomWord(0, "");
  }

  /** The search box; it searches for the editor the keyboard was in. */
  public void openSearch() {
    searchSourcePackage = packageName;
    openActivity(SearchBoxActivity.class);
  }

  /** Toolbar item 11, whose icon shows night mode: switches it. */
  public void openSettings() {
    toggleNightMode();
  }

  public void openThemeSettings() {
    openActivity(ThemeSelectionActivity.class);
  }

  /** A settings dialog started its job (7: a backup or restore): the panels over the keyboard close. */
  public void performAction(int action) {
    dismissPopups();
  }

  /** The last toolbar item: sorting the tools. */
  public void performSecondaryAction() {
    launchActivity(ToolSortActivity.class);
  }

  /** Toolbar item 7: the keyboard music dialog. */
  public void performToolAction() {
    ThemeManager.getInstance().showMusicDialog();
  }

  public void requestVersionUpdate() {
    AppUpdater.getInstance(this).checkUpdate(false);
  }

  /** Night mode dims the keyboard by the user's level, in steps (message 26), or lights it again. */
  public void toggleNightMode() {
    boolean night = !AppSettings.isNightMode();
    AppSettings.setNightMode(night);
    UiUtils.setColorBrightness(night ? AppSettings.getNightModeBlackValue() : 0);
    volumeIncreasing = !night;
    handler.sendEmptyMessage(26);
    updateTheme();
    if (candidateContainer != null) {
      candidateContainer.refreshTopList();
    }
  }

  /** The update check the user asked for is answered: the new-version marks show. */
  public void onUpdateChecked() {
    refreshUnreadHint();
    refreshTopContainer();
  }

  public void performKeyFeedback() {
    playKeyFeedback();
  }

  /** A slide moved the selection to another key: a tick, no sound. */
  public void performSelectionFeedback() {
    vibrate();
  }

  public void playClickFeedback() {
    playKeyFeedback();
  }

  /** The chosen key sound, or the next notes of the music keyboard, and the vibration. */
  public void playKeyFeedback() {
    if (AppSettings.isSoundOn()) {
      if (AppSettings.isMusicKeyboard() && !AppSettings.isKeyboardSoundEnabled()) {
        getKeyboardMusicPlayer().playSounds();
      } else {
        getSoundPlayer().playSounds();
      }
    }
    vibrate();
  }

  private void vibrate() {
    if (AppSettings.isVibrateOn()) {
      Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
      int level = Math.min(AppSettings.getKeyboardVibrate(), SoundSettingActivity.STRENGTH_LEVELS.length - 1);
      if (vibrator != null && level > 0) {
        vibrator.vibrate(SoundSettingActivity.STRENGTH_LEVELS[level]);
      }
    }
  }

  public KeyboardMusicPlayer getKeyboardMusicPlayer() {
    if (musicPlayer == null) {
      musicPlayer = new KeyboardMusicPlayer();
      musicPlayer.loadSounds();
    }
    return musicPlayer;
  }

  /** The key sounds, every effect loaded, playing the chosen one. */
  public SoundListPlayer getSoundPlayer() {
    if (soundPlayer == null) {
      soundPlayer = new SoundListPlayer();
      List<SoundEffect> effects = SoundEffect.getAllEffects();
      SoundEffect current = SoundManager.getCurrentSoundEffect();
      if (!effects.contains(current)) {
        effects.add(current);
      }
      soundPlayer.setItems(effects);
      soundPlayer.setSource(current);
    }
    return soundPlayer;
  }

  /** Key sound on loads the sounds before the next press; off lets them go. */
  public void setSoundEnabled(boolean enabled) {
    if (enabled) {
      getSoundPlayer();
    } else if (soundPlayer != null) {
      soundPlayer.release();
      soundPlayer = null;
    }
  }

  /** Vibration on is felt at once, at the chosen strength. */
  public void setVibrateEnabled(boolean enabled) {
    if (enabled) {
      vibrate();
    }
  }

  /** The night mode's dimming moved a step: the keyboard and the bar are drawn with it. */
  public void updateVolumeDisplay() {
    refreshKeyboard();
    updateCandidateTheme();
  }


  private static String searchSourcePackage;

  /** The editor the search box was opened from (openSearch records it). */
  public static String getSearchSourcePackageName() {
    return searchSourcePackage;
  }
}
