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
import com.brinotro.chocolateime.activity.ThemeSelectionActivity;
import com.brinotro.chocolateime.activity.ToolSortActivity;
import com.brinotro.chocolateime.cloudword.CloudWordManager;
import com.brinotro.chocolateime.cloudword.SceneWordManager;
import com.brinotro.chocolateime.crash.CrashHandler;
import com.brinotro.chocolateime.database.DbManager;
import com.brinotro.chocolateime.dbentity.GifEntity;
import com.brinotro.chocolateime.handwriting.HandwritingBoard;
import com.brinotro.chocolateime.net.request.GifList;
import com.brinotro.chocolateime.sound.KeyboardMusicPlayer;
import com.brinotro.chocolateime.sound.SoundListPlayer;
import com.brinotro.chocolateime.sound.SoundManager;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.update.AppUpdater;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.NetworkState;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.FileUtils;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.chocolateime.view.CustomWordPopup;
import com.brinotro.chocolateime.view.LittleCoursePopWindow;
import com.brinotro.chocolateime.view.PopupHelper;
import com.brinotro.chocolateime.view.SymbolsView;
import com.brinotro.chocolateime.view.ThemeManager;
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

  private static final String TYPING = "LatinIME (2), issue 12: typing";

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
  /** 1: a picked candidate replaces the text committed last (the handwriting results). */
  private int commitMode;
  private int lastCommitLength;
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
  private boolean expanded;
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
    keyboardSwitcher = new KeyboardSwitcher(this, this, false);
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
    matrixContainer = findView(inputRoot, CandidateViewsMatrixContainer.class);
    if (matrixContainer != null) {
      matrixContainer.initVerticalCandidates();
      matrixContainer.initMatrixCandidates();
      keyboardSwitcher.setCandidateView(matrixContainer.findViewById(R.id.candidatesVert));
    }
    SymbolsView symbols = findView(inputRoot, SymbolsView.class);
    if (symbols != null) {
      symbols.setService(this);
      keyboardSwitcher.setSideView(symbols);
    }
    keyboardSwitcher.resetState(true, false);
    return inputRoot;
  }

  @Override
  public View onCreateCandidatesView() {
    candidateContainer = (CandidateViewTopContainer) getLayoutInflater().inflate(R.layout.candidates_new, null);
    candidateContainer.init(this);
    candidateView = candidateContainer.getCandidateView();
    candidateView.setService(this);
    candidateView.setEngine(engine);
    candidateInputView = candidateContainer;
    return candidateContainer;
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
    keyboardSwitcher.clearStates(false);
    int inputType = attribute.inputType;
    switch (inputType & InputType.TYPE_MASK_CLASS) {
      case InputType.TYPE_CLASS_NUMBER:
      case InputType.TYPE_CLASS_PHONE:
      case InputType.TYPE_CLASS_DATETIME:
        keyboardSwitcher.setModeOnly(KeyboardSwitcher.MODE_PHONE);
        keyboardSwitcher.setState(STATE_DIGITS);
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
        keyboardSwitcher.setKeyboardMode(mode, KeyboardSwitcher.SUB_NONE, false);
        break;
    }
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

  public static boolean isCompactBar() {
    return isLandscape();
  }

  public static int getBarHeight() {
    return scaleSize(dp(44));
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

  /** Where the 9-key bottom row starts: its y and the right edge of its first key. */
  public void setBottomRowAnchor(int y, int x) {
    bottomRowY = y;
    bottomRowX = x;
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

  public void setExpanded(boolean expanded) {
    this.expanded = expanded;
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
    return AppSettings.getBoolean2(key, false);
  }

  /** The mask of the checked fuzzy pinyin pairs, or 0 while fuzzy pinyin is off. */
  public int getPinyinFuzzyFlag() {
    if (!AppSettings.getBoolean2("pinyin_fuzzy_state", AppSettings.defaultPinyinFuzzyState)) {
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
    return AppSettings.getBoolean2(AppSettings.enableNetworkFunction, AppSettings.defaultEnableNetworkFunction);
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
    return isNetworkEnabled() && AppSettings.getBoolean2(AppSettings.autoUpdateHotword, AppSettings.defaultAutoUpdateHotword);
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
    return AppSettings.getBoolean2(AppSettings.newRecommendPrivateWord, false);
  }

  public static boolean hasNewRecommendFlag() {
    return AppSettings.getBoolean2(AppSettings.privateWordRecommendNewFlag, false);
  }

  public static boolean isPrivateWordHintCleared() {
    return !AppSettings.getBoolean2(AppSettings.privateWordEntryNewFlag, true);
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

  // Set by the typing code (issue 12); the keyboards read them when they draw their keys.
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

  /** The 9-key pinyin keyboards of the other styles print the letters under the digits. */
  public boolean isKeypadWithHints(boolean current) {
    return keyboardSwitcher.isNineKeyLayout(null, true) && !useClassicNineKeys();
  }

  public boolean isKeypadWithoutHints(boolean current) {
    return keyboardSwitcher.isNineKeyLayout(null, true) && useClassicNineKeys();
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
    return AppSettings.getBoolean2(AppSettings.autoShowPunctuations, AppSettings.defaultAutoShowPunctuations);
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
    if (getCurrentInputConnection() != null) {
      getCurrentInputConnection().commitText("", 1);
    }
  }

  // The candidate bar's state.
  public int getInputCandidateState() {
    return candidateView == null ? 0 : candidateView.getCandidateState();
  }

  /** Whether the expanded candidates cover the bar in this state; the bar then keeps still. */
  public boolean isCandidateStateValid(int state) {
    return expanded && state != 0;
  }

  public boolean isSelectorSuppressed() {
    return AppSettings.isHideLeftVertCandidate();
  }

  public boolean isWordSwitchOff() {
    return !AppSettings.getBoolean2(AppSettings.showSuggestions, AppSettings.defaultShowSuggestions);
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
    return expanded;
  }

  public void setEmojiPopupShowing(boolean showing) {
    emojiPanelShown = showing;
  }

  public boolean isEmojiPanelShown() {
    return emojiPanelShown;
  }

  // ---------------------------------------------------------------------------------------------
  // Typing, candidates and switching keyboards: LatinIME (2), issue 12

  public void onKey(int primaryCode, int[] keyCodes) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onKeyDetailed(int primaryCode, int[] keyCodes, int x, int y, int keyState, Keyboard.Key key) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onText(CharSequence text) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onTextDetailed(CharSequence text, Keyboard.Key key) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onSlide(int direction, int x, int y) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onCodeSelect(int code) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onKeyCode(int code) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onPressDown() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onPressUp() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onCancel() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onCancelGesture() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void cancelComposing() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void commitComposing() {
    throw new UnsupportedOperationException(TYPING);
  }

  /** Commits text to the editor; a handwriting pick in commit mode 1 replaces it later. */
  public void commitText(CharSequence text) {
    InputConnection ic = getCurrentInputConnection();
    if (ic != null) {
      ic.commitText(text, 1);
      lastCommitLength = text.length();
    }
  }

  public void commitText(String text, boolean composing, boolean learn) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void commitVoiceText(String text) {
    commitText(text);
  }

  public String composePendingText(CharSequence baseText, CharSequence text) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void deleteSegment(int index) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void flushInput() {
    throw new UnsupportedOperationException(TYPING);
  }

  public CharSequence getInputText(boolean composing, boolean selected, boolean before) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void handleBlockedAction() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void handleDelete() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void handleDeleteKey() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void handleSpecialKey(int code, int tag) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void handleTouchUp() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void insertText(CharSequence text) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void notifyUserInteraction() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onInputViewTouched() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void prepareTouch() {
    throw new UnsupportedOperationException(TYPING);
  }

  /** The editor's composing text stays as it is, and the recognized text follows it. */
  public void prepareVoiceCommit() {
    InputConnection ic = getCurrentInputConnection();
    if (ic != null) {
      ic.finishComposingText();
    }
  }

  public void recordAction(int action) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void refreshInputState(boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void resetInput() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setCommitMode(int mode) {
    commitMode = mode;
  }

  public void setInputState(int state) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setSymbolState(int state) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setVoiceMode(int mode) {
    AppSettings.putInt("voice_input", mode);
    VoiceInput.getInstance().switchMode(mode);
  }

  public void updateComposing(boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public int getInputState() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean hasComposingText() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isComposing() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isComposingActive() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isComposingInProgress() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isComposingState(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void candidateClick(int status, int state) {
    throw new UnsupportedOperationException(TYPING);
  }

  /** A word touched in the candidate strip, by its index among the IME's candidates. */
  public void pickSuggestionManually(int index, CharSequence word) {
    // Handwriting results: in commit mode 1 the pick replaces the result committed first.
    InputConnection ic = getCurrentInputConnection();
    if (commitMode == 1 && ic != null && lastCommitLength > 0) {
      ic.deleteSurroundingText(lastCommitLength, 0);
    }
    commitText(word);
  }

  /** An item picked in the selector under the candidates (CandidateView.pickCandidate). */
  public void pickCandidate(int index, String item, boolean fromSecondMenu) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void sendCandidateText(int code, String text, int flags) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isFloatingSuggestionShowing(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void showFloatingSuggestion() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setComposingEditing(boolean editing) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean hasPendingText() {
    return pendingText != null && pendingText.length() > 0;
  }

  public void clearCandidateState() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void expandCandidates() {
    throw new UnsupportedOperationException(TYPING);
  }

  public int getCandidateIndex() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void refreshDisplay(int index) {
    throw new UnsupportedOperationException(TYPING);
  }

  public String getSearchPrefix() {
    throw new UnsupportedOperationException(TYPING);
  }

  public List<CharSequence> getSecondMenuItems() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean hasSecondMenu(String item) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void onCloudTimeout() {
    throw new UnsupportedOperationException(TYPING);
  }

  /** A toolbar item was picked: expanded candidates fold. */
  public void onSecondMenuItemClick() {
    setExpanded(false);
  }

  public void prepareSelection() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void refreshCloudInput(boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void resetCandidates() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void selectItem(int position) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setCandidateState(int state) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setCandidateVisibleMode(boolean visible, int mode) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setCloudEnabled(boolean enabled) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setCourseCandidates(String[] words, String hint, String[] scenes) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void setCourseCandidatesFlagged(String[] words, String hint, String[] scenes, boolean replace) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void showPreviousCandidates(boolean page, boolean animated) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void stopCloudInput() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void toggleCandidateMode() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void updateCandidateState() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void updateSuggestions() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void applySuggestion(Engine.FlagWord suggestion) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isSearchDisabled() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isSearchEnabled() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void changeKeyboard(int type) {
    throw new UnsupportedOperationException(TYPING);
  }

  public int getNextKeyboard() {
    throw new UnsupportedOperationException(TYPING);
  }

  public int getKeyboardType(boolean chinese) {
    throw new UnsupportedOperationException(TYPING);
  }

  public String getLanguageSetting() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void prepareKeyboardSwitch() {
    throw new UnsupportedOperationException(TYPING);
  }

  public void prepareSwitchPopup() {
    throw new UnsupportedOperationException(TYPING);
  }

  /**
   * Loads the keyboard of the input type menu: 1-4 Chinese (pinyin 9-key, 26-key, strokes,
   * handwriting) and 6, 7 English, whose choice the settings keep, or 8 URL and 9 email.
   */
  public void switchKeyboard(int type, boolean force) {
    int mode = type == TYPE_URL ? KeyboardSwitcher.MODE_URL
        : type == TYPE_EMAIL ? KeyboardSwitcher.MODE_EMAIL : KeyboardSwitcher.MODE_ALPHA;
    if (type <= TYPE_HANDWRITING) {
      AppSettings.putInt(AppSettings.chInputType, type);
      keyboardSwitcher.setStrokeInputMode(type == TYPE_STROKE);
    } else if (mode == KeyboardSwitcher.MODE_ALPHA) {
      AppSettings.putInt(AppSettings.enInputType, type);
    }
    keyboardSwitcher.setKeyboardMode(mode, KeyboardSwitcher.SUB_NONE, false);
  }

  public void switchKeyboardWithLayout(int type, int layout, boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void switchKeyboardWithSubMode(int type, int subMode, boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public void updateKeyboardState(boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean canToggleEmoji(boolean current, boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean shouldShowUmlaut(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isActionBlocked(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isCandidatesStopped(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isCapsLocked(boolean current, boolean shiftLocked) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isCharMode(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isCurrencyEnabled() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isDigitPopupMode(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isEmailInput() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isEmojiMode() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isGifMode() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isSymbolMode() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isHandwritingAllowed() {
    return isChineseMode() && !isRestrictedInput(true);
  }

  public boolean isInputBlocked(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isInputLocked(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isMultiLanguageMode(boolean current, boolean force) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isNumberPadMode() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isNumericInput() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isPreviewSuppressed() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isPunctuationOnly() {
    throw new UnsupportedOperationException(TYPING);
  }

  /** Password fields take neither emoji nor voice. */
  public boolean isRestrictedInput(boolean current) {
    return keyboardSwitcher.getKeyboardMode() == KeyboardSwitcher.MODE_PASSWORD;
  }

  /** Chinese input on a pinyin keyboard (9-key or QWERTY). */
  public boolean isPinyinInput() {
    return isChineseMode() && (chineseType() == TYPE_PINYIN_9 || chineseType() == TYPE_PINYIN_26);
  }

  public boolean isSpecialInputMode() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isSymbolDigitMode() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isSymbolState(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isUrlInput() {
    throw new UnsupportedOperationException(TYPING);
  }

  public boolean isUrlInput(boolean current) {
    throw new UnsupportedOperationException(TYPING);
  }


  // ---------------------------------------------------------------------------------------------
  // Words, popups, panels, screens and feedback: LatinIME (3), issue 13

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
      String list = AppSettings.getString2(AppSettings.privateWordList, "");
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
    if (!AppSettings.getBoolean2(AppSettings.octopusToastTutorialDisplayed, false)) {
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
