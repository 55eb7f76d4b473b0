/*
 * Chooses, builds, caches and shows the soft keyboard for the input method service, and tracks
 * shift, symbol-lock, temporary-mode and auto-space state. Calls such as setKeyboardMode, setState
 * or the toggles all lead to loadKeyboard. loadKeyboard picks a layout id in createKeyboardId and
 * fetches or builds the LatinKeyboard in getKeyboard, where adjustKeyLayout rescales and
 * repositions every key. It then configures the LatinKeyboardView, side view and candidate view
 * around that keyboard. KeyboardId values key the cache and the keyboardIds list, whose adjacent
 * pairs toggleShift swaps between. setSettings and setKeyboardView must run before loading, since
 * the locale and the view come only from them.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.inputmethodservice.InputMethodService;
import android.inputmethodservice.Keyboard;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.RelativeLayout;

import com.brinotro.chocolateime.activity.GeekActivity;
import com.brinotro.chocolateime.activity.KeyCoordinateGenActivity;
import com.brinotro.chocolateime.theme2.KeyboardTheme;
import com.brinotro.chocolateime.theme2.ThemeManager;
import com.brinotro.chocolateime.util2.AppSettings;
import com.brinotro.chocolateime.util2.BroadcastHelper;
import com.brinotro.chocolateime.util2.UiUtils;
import com.brinotro.octopusime.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class KeyboardSwitcher
{
   /**
    * shiftState values; together with 3, 4 and 5 they make loadKeyboard show the side view.
    */
   public static final int STATE_CHINESE_PHONE = 7;
   public static final int STATE_ENGLISH_PHONE = 8;
   private ChocolateIME app;

   Context context;
   InputMethodService inputService;
   private LatinIME latinIme;

   private DisplayMetrics displayMetrics;

   public static final int MODE_ALPHA = 1;
   public static final int MODE_NUMERIC = 2;
   public static final int MODE_SYMBOL = 3;
   public static final int MODE_PHONE = 4;
   public static final int MODE_URL = 5;
   public static final int MODE_EMAIL = 6;
   public static final int MODE_PASSWORD = 7;
   private static final int SHIFT_OFF = 0;
   private static final int SHIFT_ONCE = 1;
   private static final int SHIFT_LOCKED = 2;
   public static final int TYPE_NONE = 0;
   public static final int TYPE_SINGLE = 1;
   public static final int TYPE_DOUBLE = 2;
   
   /**
    * The mode and subMode last passed to loadKeyboard; the toggles and setState pass them back in
    * to rebuild the same keyboard with new flags.
    */
   private int mode;
   private int subMode;
   
   public static final int SUB_NONE = 0;
   public static final int SUB_FIRST = 1;
   public static final int SUB_SECOND = 2;
   public static final int SUB_THIRD = 3;
   public static final int SUB_FOURTH = 4;

   public static final int LAYOUT_NORMAL = 0;
   public static final int LAYOUT_WIDE = 1;
   public static final int LAYOUT_FULL = 2;
   public static final int LAYOUT_DEFAULT = 1;
   
   public static final int AUTO_NONE = 0;
   public static final int AUTO_SPACE = 1;
   public static final int AUTO_SPACE_DONE = 2;
   
   public static final int KEY_ROW_ONE = 3;
   public static final int KEY_ROW_TWO = 4;
   public static final int KEY_ROW_THREE = 5;
   public static final int KEY_ROW_FOUR = 6;
   
   /**
    * Holds every subMode that createKeyboardId can produce (0 to 4), so isAutoSpaceMode is true
    * for any id built here.
    */
   private static final int[] autoSpaceModes = new int[] {
      SUB_NONE, SUB_FIRST, SUB_SECOND, SUB_THIRD, SUB_FOURTH, 
   };

   /**
    * Filled lazily on the first isQwertyLayout call and never changed afterwards; both sets are
    * created together.
    */
   private HashSet<Integer> chineseLayouts = null;
   private HashSet<Integer> englishLayouts = null;
   
   LatinKeyboardView keyboardView;

   private KeyboardId currentKeyboardId;

   private LanguageSwitcher keyboardSettings;
   /**
    * Keyed by KeyboardId and filled on demand by getKeyboard; emptied when memory is short, on a
    * forced reset, or when the screen width changes.
    */
   private Map<KeyboardId, LatinKeyboard> keyboardCache;
   /**
    * One unshifted, subMode 0 id per CsLangMapper.layoutIds entry, in that order; toggleShift
    * treats indices 2k and 2k+1 as a shift pair, so the order of that table matters.
    */
   private ArrayList<KeyboardId> keyboardIds;
   
   private Locale locale;

   private boolean multiLanguage;

   private boolean qwertySymbols;
   private boolean shiftLocked;
   private boolean symbolsLocked;
   /**
    * True when the current keyboard was loaded with the temporary flag; toggleTemporaryMode flips
    * it by reloading.
    */
   private boolean temporaryMode;
   private boolean hardKeyboardActive;
   private boolean hardKeyboardFlag;
   /**
    * Set by setKeyboardMode when MODE_NUMERIC is requested; while it is true, toggleTemporaryMode
    * does not arm auto-space.
    */
   private boolean directInput;
   private int screenWidth;
   
   /**
    * setPendingState only accepts 0 or 1, matching getPendingStateLimit.
    */
   private int pendingState = 0;
   
   /**
    * Moves AUTO_NONE to AUTO_SPACE in toggleTemporaryMode, and AUTO_SPACE to AUTO_SPACE_DONE in
    * checkAutoSpace; setKeyboardMode resets it.
    */
   private int autoSpaceState = AUTO_NONE;
   
   /**
    * Both values are persisted by savePreferences; loadKeyboard compares keyboardLayout against
    * LAYOUT_DEFAULT to choose the enter-key mode and the refresh path.
    */
   private int keyboardLayout = LAYOUT_NORMAL;
   private int layoutKeepMode = LAYOUT_NORMAL;
   
   /**
    * shiftState is always the top of stateHistory, or SHIFT_OFF when the history is empty;
    * setState pushes and popState pops.
    */
   private int shiftState = SHIFT_OFF;
   private ArrayList<Integer> stateHistory = new ArrayList<Integer>();
   
   private View candidateView;
   private View sideView;
   /**
    * Written only when adjustKeyLayout processes kbd_9keys_settings; it stays 0 until that layout
    * has been built once.
    */
   private int sideWidth;
   
   /**
    * Rebuilt by every adjustKeyLayout call: the index of the first key of each row, and the y at
    * which each row starts, plus one extra end entry.
    */
   private List<Integer> rowStarts = new ArrayList<Integer>();
   private List<Integer> rowYs = new ArrayList<Integer>();
   /**
    * These statics are shared by all instances and read through static getters; adjustKeyLayout
    * overwrites them whenever matching layouts are built.
    */
   private static boolean strokeInputMode = false;
   private static int rowHeightTop = 0;
   private static int rowHeightBottom = 0;
   private static int spacerWidth = 0;

   /**
    * The context must be the LatinIME itself, and its application context must be a ChocolateIME,
    * because both casts run unconditionally. The initial ids use fillScreen false.
    */
   KeyboardSwitcher(Context context, InputMethodService ims, boolean symbols)
   {
      this.context = context;
      app = (ChocolateIME)context.getApplicationContext();
      keyboardCache = new HashMap<KeyboardId, LatinKeyboard>();
      keyboardIds = new ArrayList<KeyboardId>();
      for(int layoutId : CsLangMapper.layoutIds) {
         keyboardIds.add(new KeyboardId(layoutId, false));
      }
      qwertySymbols = symbols;
      inputService = ims;
      latinIme = (LatinIME)context;
      displayMetrics = this.context.getResources().getDisplayMetrics();
      latinIme.setKeyboardBounds(true, -1, -1, -1, -1);
   }

   /**
    * Caches the input locale and whether more than one locale is enabled; call this again after
    * the locale changes, because getKeyboard and createKeyboardId use the stored copy.
    */
   void setSettings(LanguageSwitcher keyboardSettings)
   {
      this.keyboardSettings = keyboardSettings;
      locale = this.keyboardSettings.getInputLocale();
      multiLanguage = this.keyboardSettings.getLocaleCount() > 1;
   }
   
   void setKeyboardView(LatinKeyboardView keyboardView)
   {
      this.keyboardView = keyboardView;
   }
   
   /**
    * Recycles the key bitmaps of every cached keyboard before dropping them, so none of those
    * keyboards may be shown afterwards.
    */
   public void clearKeyboardCache() {
   
      if(keyboardCache.size() > 0) {
         for(LatinKeyboard kb : keyboardCache.values()) {
            kb.recycleKeyBitmaps();
         }
         keyboardCache.clear();
      }
   }
   
   /**
    * Always resets the shift state, the symbol lock and the state history. The cache is cleared at
    * most once: up front when force is set, otherwise only if the screen width changed.
    */
   void resetState(boolean force, boolean qwerty)
   {
      if(force) {
         clearKeyboardCache();
      }
      int[] size = UiUtils.getScreenSize(context);
      int newWidth = size[0];
      qwertySymbols = qwerty;
      shiftState = SHIFT_OFF;
      stateHistory.clear();
      shiftLocked = false;
      symbolsLocked = false;
      // A width change rebuilds keyboardIds with fillScreen set only when a hard keyboard is
      // active and hardKeyboardFlag is off; the first call always lands here, because screenWidth
      // starts at 0.
      if(newWidth != screenWidth) {
         screenWidth = newWidth;
         if(!force) {
            clearKeyboardCache();
         }
         keyboardIds = new ArrayList<KeyboardId>();
         for(int layoutId : CsLangMapper.layoutIds) {
            keyboardIds.add(new KeyboardId(
                  layoutId,
                  hardKeyboardActive && !hardKeyboardFlag));
         }
      }
   }

   public boolean isSymbolsLocked()
   {
      return symbolsLocked;
   }

   /**
    * True for Chinese nine-key or Chinese qwerty layouts, such as kbd_qwerty_chs or
    * kbd_9keys_str_common; false before any keyboard is loaded.
    */
   public boolean isChineseLayout()
   {
      return (currentKeyboardId != null && 
              (isNineKeyLayout(currentKeyboardId, true) || isQwertyLayout(currentKeyboardId.layoutId, true))
             );
   }
   
   /**
    * 检查该键盘是否为九宫格键盘
    */
   public boolean isNineKeyLayout(KeyboardId id) {
      return isNineKeyLayout(id, null);
   }
   
   /**
    * 检查该键盘是否为九宫格键盘
    * @param id 不为null时使用给出的id判断，否则使用当前的id
    * @param pinyinOrHelper 为true时判断是否为中文键盘，为false时判断是否为英文键盘，为null时两者皆可
    */
   public boolean isNineKeyLayout(KeyboardId id, Boolean pinyinOrHelper)
   {
      if(id == null) {
         if(currentKeyboardId == null) {
            return false;
         } else {
            id = currentKeyboardId;
         }
      }
      // The digit and stroke common layouts also count as Chinese nine-key here, so
      // isChineseLayout reports true for them.
      boolean isChinese = id.layoutId == R.xml.kbd_9keys_chs || 
                          id.layoutId == R.xml.kbd_9keys_chs_11keys ||
                          id.layoutId == R.xml.kbd_9keys_chs_common ||
                          id.layoutId == R.xml.kbd_9keys_digit_common ||
                          id.layoutId == R.xml.kbd_9keys_str_common;
      boolean isEnglish = id.layoutId == R.xml.kbd_9keys_en ||
                          id.layoutId == R.xml.kbd_9keys_en_common;
      boolean ret = false;
      // A null flag accepts either set, so isNineKeyLayout(id) is true for all seven layouts
      // listed above.
      if(pinyinOrHelper == null) {
         if(isChinese || isEnglish) {
            ret = true;
         }
      } else {
         if((pinyinOrHelper && isChinese) || (!pinyinOrHelper && isEnglish)) {
            ret = true;
         }
      }
      return ret;
   }
   
   /**
    * Like isNineKeyLayout, falls back to the current id when given null, and returns false if
    * nothing is loaded.
    */
   public boolean isDigitLayout(KeyboardId id) {
      if(id == null) {
         if(currentKeyboardId == null) {
            return false;
         } else {
            id = currentKeyboardId;
         }
      }
      return (id.layoutId == R.xml.kbd_9keys_digit_common);
   }
   
   /**
    * 检查该键盘是否为全键盘
    */
   public boolean isQwertyLayout(int layoutId) {
      return isQwertyLayout(layoutId, null);
   }

   /**
    * 检查该键盘是否为全键盘
    * @param layoutId 不小于0时使用给出的布局判断，否则使用当前的布局
    * @param pinyinOrHelper 为true时判断是否为中文键盘，为false时判断是否为英文键盘，为null时两者皆可
    */
   public boolean isQwertyLayout(int layoutId, Boolean pinyinOrHelper)
   {
      if(chineseLayouts == null) {
         chineseLayouts = new HashSet<Integer> ();
         englishLayouts = new HashSet<Integer> ();
         chineseLayouts.add(R.xml.kbd_qwerty_chs);
         chineseLayouts.add(R.xml.kbd_qwerty_chs_fill);
         chineseLayouts.add(R.xml.kbd_symbols_chs);
         chineseLayouts.add(R.xml.kbd_symbols_chs_fill);
         chineseLayouts.add(R.xml.kbd_symbols_chs_shift);
         chineseLayouts.add(R.xml.kbd_symbols_chs_shift_fill);
         chineseLayouts.add(R.xml.kbd_qwerty_chs_common);
         chineseLayouts.add(R.xml.kbd_qwerty_chs_common_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_en);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_en_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_psd);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_psd_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_url);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_url_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_url_sym);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_url_sym_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_url_sym_more);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_url_sym_more_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_email);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_email_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_email_sym);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_email_sym_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_email_sym_more);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_email_sym_more_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_sym);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_sym_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_sym_more);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_sym_more_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_digit_en);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_digit_en_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_digit_sym);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_digit_sym_fill);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_en_common);
         englishLayouts.add(R.xml.kbd_9keys_qwerty_en_common_fill);
      }
      // A negative id means the current keyboard, so currentKeyboardId must already be set;
      // updateKeyStyle relies on this by passing -1.
      if(layoutId < 0) {
         layoutId = currentKeyboardId.layoutId;
      }
      boolean ret = false;
      if(pinyinOrHelper == null) {
         if(chineseLayouts.contains(layoutId) || englishLayouts.contains(layoutId)) {
            ret = true;
         }
      } else {
         if((pinyinOrHelper && chineseLayouts.contains(layoutId)) || 
            (!pinyinOrHelper && englishLayouts.contains(layoutId))) {
            ret = true;
         }
      }
      return ret;
   }

   /**
    * Only meaningful while a hard keyboard is active; it is false otherwise, whatever the flag.
    */
   boolean isHardKeyboardChanged(boolean newHardKeyboardFlag) {
      return hardKeyboardActive && newHardKeyboardFlag != hardKeyboardFlag;
   }
   
   /**
    * Writes the three settings with separate commits, so each one is stored even if a later write
    * fails.
    */
   public void savePreferences() {
      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(latinIme);
      sp.edit().putInt("keyboard_layout", keyboardLayout).commit();
      sp.edit().putInt("keyboard_layout_keep_mode", layoutKeepMode).commit();
      sp.edit().putBoolean("chinese_stroke_input_mode", strokeInputMode).commit();
   }
   
   public void loadPreferences(SharedPreferences sp) {
      // Both layout values default to LAYOUT_DEFAULT, which equals LAYOUT_WIDE (1), not
      // LAYOUT_NORMAL.
      keyboardLayout = sp.getInt("keyboard_layout", LAYOUT_DEFAULT);
      layoutKeepMode = sp.getInt("keyboard_layout_keep_mode", LAYOUT_DEFAULT);
      strokeInputMode = sp.getBoolean("chinese_stroke_input_mode", false);
   }

   public int getKeyboardLayout() {
      return keyboardLayout;
   }

   public int getLayoutKeepMode() {
      return layoutKeepMode;
   }

   /**
    * Persists only on a real change, but reloads whenever force is set; reloadKeyboardLayout uses
    * this to rebuild the keyboard with unchanged settings.
    */
   public void setKeyboardLayout(int layoutMode, int layoutKeepMode, boolean force) {
      if(keyboardLayout != layoutMode || this.layoutKeepMode != layoutKeepMode)
      {
         keyboardLayout = layoutMode;
         this.layoutKeepMode = layoutKeepMode;
         savePreferences();
      }
      if(force)
      {
         loadKeyboard(mode, subMode, hardKeyboardActive, false);
      }
   }

   public void reloadKeyboardLayout() {
      setKeyboardLayout(keyboardLayout, layoutKeepMode, true);
   }

   public void setCandidateView(View v) {
      candidateView = v;
   }
   
   public void setCandidateViewVisible(boolean show)
   {
      if(candidateView == null) return;
      
      candidateView.setVisibility(show ? View.VISIBLE : View.GONE);
   }
   
   public void setSideView(View v) {
      sideView = v;
   }
   
   public void setSideViewVisible(boolean show)
   {
      if(sideView == null) return;
      
      if(show) {
         latinIme.updateSideViewLayout();
         int width = sideWidth;
         // In shiftState 5 the side view fills the parent's width instead of using sideWidth.
         if (shiftState == 5) {
            width = RelativeLayout.LayoutParams.MATCH_PARENT;
         }
         sideView.setLayoutParams(new RelativeLayout.LayoutParams(width , RelativeLayout.LayoutParams.MATCH_PARENT));
      }
      sideView.setVisibility(show ? View.VISIBLE : View.GONE);
   }
   
   public int getSideWidth() {
      return sideWidth;
   }

   /**
    * Numeric requests load the alpha mode with temporary set to true. loadKeyboard passes that
    * flag to createKeyboardId's hard-keyboard branch, so the locale's layout from
    * getHardKeyboardLayout is shown. mode becomes MODE_ALPHA.
    */
   void setKeyboardMode(int mode, int subMode, boolean hardKeyboard)
   {
      autoSpaceState = AUTO_NONE;
      directInput = mode == MODE_NUMERIC;
      loadKeyboard(mode == MODE_NUMERIC ? MODE_ALPHA : mode, subMode, hardKeyboard, directInput);
   }

   /**
    * May build and cache the current keyboard as a side effect, since getKeyboard constructs it on
    * a cache miss; returns 0 before any load.
    */
   public int getKeyboardHeight() {
      int height = 0;
      
      if(currentKeyboardId != null) {
         LatinKeyboard kb = getKeyboard(currentKeyboardId);
         if(kb != null) {
            height = kb.getHeight();
         }
      }
      
      return height;
   }
   
   private boolean hasEnoughMemory() {
      // Free heap is the maximum heap minus the used heap, truncated to int.
      int memFree = (int)(UiUtils.getMaxHeapSize() - 
            UiUtils.getUsedHeapSize());
      // Four times the pixel count of the keyboard and candidate areas, e.g. (600 + 100) * 1080 *
      // 4 = 3,024,000; free memory must exceed three times that (9,072,000) or the cache is
      // dropped.
      int threshold = (LatinIME.getKeyboardAreaHeight() + LatinIME.getCandidateAreaHeight()) * latinIme.getKeyboardAreaWidth() * 4;
      return (memFree > threshold * 3);
   }

   /**
    * Does nothing until setKeyboardView has supplied a view. Otherwise it records mode, subMode
    * and temporary, picks the id, fetches or builds the keyboard, applies theme, padding and
    * side/candidate visibility, installs it in the view, and then refreshes key labels according
    * to shiftState.
    */
   void loadKeyboard(int mode, int subMode, boolean hardKeyboard, boolean temporary)
   {
      if (keyboardView != null)
      {
         // 内存不足时清空键盘缓存
         if (!hasEnoughMemory()) {
            clearKeyboardCache();
         }
         this.mode = mode;
         this.subMode = subMode;
         temporaryMode = temporary;
         // The temporary flag is passed into createKeyboardId's hardKeyboard parameter, so a
         // temporary load uses getHardKeyboardLayout.
         KeyboardId id = createKeyboardId(mode, subMode, temporary);

         // Nine-key layouts get one background treatment and everything else another, according to
         // the boolean passed.
         KeyboardTheme.updateKeyboardBackground(!isNineKeyLayout(id), keyboardView);
         keyboardView.setPreviewEnabled(AppSettings.isOpen26KeyPressPrompt() && isQwertyLayout(id.layoutId));
         keyboardView.setDefaultKeyDrawables(
                 KeyboardTheme.defaultKeyForeground,
                 KeyboardTheme.defaultKeyBackground,
                 KeyboardTheme.spaceKeyBackground,
                 KeyboardTheme.normalKeyBackground);
         // currentKeyboardId is set before getKeyboard and the layout checks below, which fall
         // back to it.
         currentKeyboardId = id;
         LatinKeyboard keyboard = getKeyboard(id);
         Rect pendding = null;
         // Qwerty layouts get the first padding variant only outside fill mode, and only if the
         // theme is not custom or the IME allows theme padding; all other cases take the second
         // variant.
         if (isQwertyLayout(id.layoutId) && !LatinIME.fillMode && (!ThemeManager.isCustomTheme() || LatinIME.allowThemePadding())) {
            pendding = latinIme.getKeyboardPadding(true);
         } else {
            pendding = latinIme.getKeyboardPadding(false);
         }
         keyboardView.setKeyboardPadding(pendding.left, pendding.top, pendding.right, pendding.bottom);
         // Symbol mode also hands the keyboard to setPhoneKeyboard and turns the key preview off
         // again, overriding the earlier setting.
         if(mode == MODE_SYMBOL) {
            keyboardView.setPhoneKeyboard(keyboard);
            keyboardView.setPreviewEnabled(false);
         }
         
         // Side view shows for shift states 3, 4, 5, STATE_CHINESE_PHONE (7) and
         // STATE_ENGLISH_PHONE (8), and is hidden for the others.
         if(shiftState == 3 || shiftState == 4 || shiftState == 5
               || shiftState == STATE_ENGLISH_PHONE || shiftState == STATE_CHINESE_PHONE) {
            setSideViewVisible(true);
         } else {
            setSideViewVisible(false);
         }
         
         // In even-key mode the candidate view is always hidden; otherwise it shows only for
         // nine-key layouts when candidates are enabled.
         if(latinIme.isEvenKeyMode()) {
            setCandidateViewVisible(false);
         } else {
            setCandidateViewVisible(latinIme.isCandidateViewEnabled() && isNineKeyLayout(id));
         }


         latinIme.queryState(1);
         // A fifth row (SHIFT_ONCE or a number row) uses the 5-row correction dimension and lets
         // move events change the current key; otherwise the 4-row values apply.
         if (shiftState == SHIFT_ONCE || latinIme.hasNumberRow(true)) {
            keyboardView.setMoveEventChangeCurrentKey(true);
            keyboardView.setVerticalCorrection(-1 * context.getResources().getDimensionPixelSize(R.dimen.keyboard_vertical_correction_for_5_rows));
         } else {
            keyboardView.setMoveEventChangeCurrentKey(false);
            keyboardView.setVerticalCorrection(-1 * context.getResources().getDimensionPixelSize(R.dimen.keyboard_vertical_correction_for_4_rows));
         }

         keyboardView.setKeyboard(keyboard);
         // The shifted flag is cleared, then the shift key indicator is set from the keyboard's
         // own shift-lock state.
         keyboard.setShifted(false);
         keyboard.setShiftKeyOn(keyboard.isShiftLocked());
         // Because every subMode built here is in autoSpaceModes, this pending commit and
         // composing text are cleared on each load.
         if (isAutoSpaceMode()) {
            latinIme.cancelPendingCommit();
            latinIme.clearComposing();
         }
         keyboard.updateKeyEnabledForLayout(id.layoutId);
         
         // With the default layout the enter key is always set up as alpha, whatever the current
         // mode.
         if(keyboardLayout == LAYOUT_DEFAULT) {
            keyboard.updateEnterKey(context.getResources(), MODE_ALPHA, subMode);
         } else {
            keyboard.updateEnterKey(context.getResources(), this.mode, subMode);
         }
         keyboard.updateSpecialKeyLabels();
         
         // A non-zero shiftState refreshes with the first flag true, and uses shiftLocked only
         // when shiftState is SHIFT_LOCKED. In SHIFT_OFF, non-default layouts or temporary loads
         // refresh with both flags false; English or full qwerty uses the inverse of shiftLocked;
         // other layouts refresh with (true, true).
         if(shiftState != SHIFT_OFF) {
            keyboard.refreshAllKeys(true, (shiftState == SHIFT_LOCKED) ? shiftLocked : false);
         } else {
            if (keyboardLayout != LAYOUT_DEFAULT || temporary){
            	keyboard.refreshAllKeys(false, false);
            } else {
                if (latinIme.isEnglishQwerty(true) || latinIme.isFullQwerty(true)) {
                   keyboard.refreshAllKeys(!shiftLocked, shiftLocked ? false : true);
                } else {
                   keyboard.refreshAllKeys(true, true);
                   if (latinIme.isChineseQwerty(true)) {
                      // Chinese qwerty labels are shifted unless geek mode is on, in which case
                      // its capital-letter setting decides.
                      boolean libsShifted = GeekActivity.GeekModeConfig.isGeekModeEnabled() ? GeekActivity.GeekModeConfig.isKeyLetterCapital() : true;
                      keyboardView.setLabelsShifted(libsShifted);
                   }
                }
            }
         }
      }
   }
   
   /**
    * Builds a keyboard only on a cache miss, so settings applied here (scale, layout adjustment,
    * language manager) stay frozen until the cache is cleared.
    */
   private LatinKeyboard getKeyboard(KeyboardId id) {
      if (!keyboardCache.containsKey(id)) {
         Resources res = context.getResources();
         Configuration conf = res.getConfiguration();
         Locale saveLocale = conf.locale;
         // The configuration locale is switched to the input locale while the keyboard is
         // constructed, so resources load for that language, then restored after caching.
         conf.locale = locale;
         res.updateConfiguration(conf, null);
         LatinKeyboard keyboard = new LatinKeyboard(context, id.layoutId, id.subMode);
         keyboard.setKeyboardSettings(this);
         keyboard.setKeyScale(latinIme.getKeyScale());
         keyboard.setLatinIme(latinIme);          
         adjustKeyLayout(keyboard, id);
         keyboard.setLanguageManager(keyboardSettings);
         // Only shifted ids get updateShiftKey; createKeyboardId marks every non-numeric software
         // id as shifted.
         if(id.shifted) {
            keyboard.updateShiftKey();
         }
         keyboardCache.put(id, keyboard);
         conf.locale = saveLocale;
         res.updateConfiguration(conf, null);
         
      }
      return
      keyboardCache.get(id);
   }
   
   /**
    * Rescales every key to the IME's current width and height, then recomputes x positions per
    * layout family by chaining each key after its left neighbour. It rebuilds row starts and snaps
    * every row to an exact y, widens the side column keys to fill the width, and for qwerty feeds
    * key centres to the engine. The key order inside each XML layout therefore determines the
    * result.
    */
   private void adjustKeyLayout(LatinKeyboard latinKeyboard, KeyboardId id) {
      if (latinKeyboard != null) {
         List<Keyboard.Key> keys = latinKeyboard.getKeys();
         Keyboard.Key[] _keys = keys.toArray(new Keyboard.Key[keys.size()]);
         int h = latinKeyboard.getHeight();
         int w = latinIme.getKeyboardWidth();
         // The gap is the split gap plus whatever the keyboard exceeds the base height by.
         // Example: h 800, base 700, split 20 gives 120, so hs = 680/800 = 0.85.
         int displaySplitGap =
               LatinIME.getSplitGapHeight() + 
                  (h - LatinIME.getBaseKeyboardHeight());
         float hs = 1.0f * (h - displaySplitGap) / h;
         // ws maps the XML's full display width onto the IME width, e.g. 1000/1080 ≈ 0.926.
         float ws = 1.0f * w / displayMetrics.widthPixels;
         boolean isQwerty = isQwertyLayout(id.layoutId);
         boolean isQwertyCommon = (id.layoutId == R.xml.kbd_qwerty_chs_common_fill || 
                                   id.layoutId == R.xml.kbd_9keys_qwerty_en_common_fill);
         boolean isNineKeys = isNineKeyLayout(id);
         boolean isPinyin = isNineKeyLayout(id, true);
         final boolean dev_evenKey = latinIme.isEvenKeyMode();
         final int extraWidth = latinIme.getExtraWidth();
         // Outside even-key mode the nine-key rows start at extraWidth, leaving room on the left
         // for key 12.
         int leftPad = 0;
         int diffRatio = 0;
         if (dev_evenKey) {
            leftPad = 0;
         } else {
            leftPad = extraWidth;
         }
         if (dev_evenKey) {
            // In even-key mode 83.6% of extraWidth is split three ways and added to each of the
            // first 12 keys, e.g. extraWidth 120 gives (int)33.44 = 33.
            diffRatio = (int)(extraWidth * 83.6F / 100.0F / 3.0F);
         }
         
         rowStarts.clear();
         rowYs.clear();
         
         int lastIx = keys.size() - 1;
         int rowStart = 0;
         rowStarts.add(0);
         rowYs.add(0);
         int rowIx = 0;
         int leftOffset = 0;
         int rightOffset = 0;
         // In fill mode both offsets become -2, which adds 2 px to the side-column width and to
         // the last row's height below.
         if (LatinIME.fillMode) {
            leftOffset = -2;
            rightOffset = -2;
         }
         for (int i = 0; i < keys.size(); i++) {
            _keys[i].height *= hs;
            _keys[i].y *= hs;
            _keys[i].width *= ws;
            // The even-key widening takes priority, so key 12 is forced to extraWidth only outside
            // even-key mode.
            if (dev_evenKey && i < 12) {
               _keys[i].width += diffRatio;
            } else if (isNineKeys && i == 12) {
               _keys[i].width = extraWidth;
            }
            // Each branch names the indices that start a row at a fixed x; every other key is
            // placed right after its predecessor, so a wrong key count shifts every following key.
            if (!isQwerty) {
               if (isNineKeys) {
                  if (keys.size() >= 17) {
                     if (i == 0 || i == 4 || i == 8) {
                        _keys[i].x = leftPad;
                     } else if (i == 12) {
                        _keys[i].x = 0;
                     } else {
                        _keys[i].x = _keys[i - 1].x + _keys[i - 1].width;
                     }
                  }
               } else if (!LatinIME.useClassicNineKeys() && isPinyin) {
                  if (keys.size() >= 16) {
                     if (i == 0 || i == 4 || i == 8 || (i == 12 && keys.size() == 16)) {
                        _keys[i].x = leftPad;
                     } else if (i == 12 && keys.size() == 17) {
                        _keys[i].x = 0;
                     } else {
                        _keys[i].x = _keys[i - 1].x + _keys[i - 1].width;
                     }
                  }
               } else {
                  // Classic nine-key rows start at keys 0, 4, 7 and 11, at x 0 with no left pad.
                  if (keys.size() >= 13) {
                     if (i == 0 || i == 4 || i == 7 || i == 11) {
                        _keys[i].x = 0;
                     } else {
                        _keys[i].x = _keys[i - 1].x + _keys[i - 1].width;
                     }
                  }
               }
            } else {
               if (isQwertyCommon) {
                  if (i == 0 || i == 10 || i == 21 || i == 30) {
                     _keys[i].x = 0;
                  } else {
                     _keys[i].x = _keys[i - 1].x + _keys[i - 1].width;
                  }
               } else {
                  // In standard qwerty key 10 keeps its own x scaled by ws instead of chaining,
                  // while rows restart at keys 0, 19 and 28.
                  if (i == 0 || i == 19 || i == 28) {
                     _keys[i].x = 0;
                  } else if (i == 10) {
                     _keys[i].x = (int)(_keys[i].x * ws); // 取比例值
                  } else {
                     _keys[i].x = _keys[i - 1].x + _keys[i - 1].width;
                  }
               }
            }
            // A key whose scaled y differs from the current row's first key opens a new row, whose
            // y is the previous row y plus that first key's height; rounding gaps between rows
            // disappear this way.
            if (i > 0) {
               if (_keys[i].y != _keys[rowStart].y) {
                  rowStarts.add(i);
                  this.rowYs.add(this.rowYs.get(rowIx) + _keys[rowStart].height);
                  rowStart = i;
                  rowIx++;
               }
            }
         }
         // Closes rowYs with the bottom of the last row, so it holds one more entry than
         // rowStarts.
         this.rowYs.add(this.rowYs.get(this.rowYs.size() - 1) + _keys[lastIx].height);
         
         // 修复_keys[i].y
         for (int i = 1; i < rowStarts.size(); i++) {
            // The last row stretches to the bottom of the usable height, e.g. h 800, gap 120, y
            // 540 and rightOffset -2 give a height of 142.
            if (i == rowStarts.size() - 1) {
               for (int j = rowStarts.get(i); j < keys.size(); j++) {
                  _keys[j].y = this.rowYs.get(i);
                  _keys[j].height = h - displaySplitGap - _keys[j].y - rightOffset;
               }               
            } else {
               for (int j = rowStarts.get(i); j < rowStarts.get(i + 1); j++) {
                  _keys[j].y = this.rowYs.get(i);
               }
            }
         }
         
         if (!isQwerty) {
            if (isNineKeys) {
               if (keys.size() >= 17) {
                  // The side column (keys 3, 7, 11 and the last) takes what the three main columns
                  // leave. With w 1000, leftPad 100 and keys of 250, both values are 150; in fill
                  // mode the spacer is 146 and the width 152.
                  spacerWidth = w + leftOffset - leftPad 
                        - _keys[0].width - _keys[1].width - _keys[2].width;
                  _keys[3].width = w - (leftOffset + leftPad) - _keys[0].width - _keys[1].width - _keys[2].width;
                  _keys[7].width = _keys[3].width;
                  _keys[11].width = _keys[3].width;
                  _keys[lastIx].width = _keys[3].width;
                  // In even-key mode the bottom row is rebuilt under the three columns: key 12 is
                  // half of key 0, key 13 the rest, key 14 as wide as key 1. The last bottom key
                  // before the side column stretches to the side column's x.
                  if (dev_evenKey) {
                     int sideX = _keys[3].x;
                     _keys[12].width = _keys[0].width / 2;
                     _keys[13].x = _keys[12].x + _keys[12].width;
                     _keys[13].width = _keys[0].width - _keys[12].width;
                     _keys[14].x = _keys[13].x + _keys[13].width;
                     _keys[14].width = _keys[1].width;
                     _keys[15].x = _keys[14].x + _keys[14].width;
                     int lastSideIx = 15;
                     if (keys.size() == 18) {
                        _keys[15].width = _keys[2].width / 2;
                        _keys[16].x = _keys[15].x + _keys[15].width;
                        lastSideIx++;
                     }
                     _keys[lastSideIx].width = sideX - _keys[lastSideIx].x;
                     _keys[lastSideIx + 1].x = _keys[lastSideIx].x + _keys[lastSideIx].width;
                  } else {
                     if (keys.size() == 18) {
                        _keys[15].width = _keys[2].width / 2;
                        _keys[16].x = _keys[15].x + _keys[15].width;
                        _keys[16].width = _keys[2].width - _keys[15].width;
                        _keys[17].x = _keys[16].x + _keys[16].width;
                     }
                  }
                  // The side column is regrouped into three equal rows: key 11 collapses to zero
                  // size and the last key takes the remainder, e.g. a total of 601 gives 200, 200
                  // and 201.
                  if (latinIme.isThreeRowSideColumn()) {
                     int keyHeight = _keys[lastIx].y + _keys[lastIx].height;
                     int row3height = keyHeight / 3;
                     _keys[3].height = row3height;
                     _keys[7].y = _keys[3].y + _keys[3].height;
                     _keys[7].height = row3height;
                     _keys[11].y = _keys[7].y + _keys[7].height;
                     _keys[11].height = 0;
                     _keys[11].width = 0;
                     _keys[lastIx].y = _keys[7].y + _keys[7].height;
                     _keys[lastIx].height = keyHeight - row3height * 2; 
                  }
                  // The anchor is the y of the key before the last, plus the right edge of key 12.
                  latinIme.setBottomRowAnchor(_keys[lastIx - 1].y, _keys[12].x + _keys[12].width);
               }
            } else if (!LatinIME.useClassicNineKeys() && isPinyin) {
               if (keys.size() >= 16) {
                  spacerWidth = w + leftOffset - leftPad 
                        - _keys[0].width - _keys[1].width  - _keys[2].width;
                  _keys[3].width = w - (leftOffset + leftPad) 
                        - (_keys[0].width + _keys[1].width + _keys[2].width);
                  _keys[7].width = _keys[3].width;
                  _keys[11].width = _keys[3].width;
                  _keys[lastIx].width = _keys[3].width;
                  latinIme.setBottomRowAnchor(_keys[lastIx].y, _keys[12].x + _keys[12].width);
               }
            } else {
               if (keys.size() >= 13) {
                  // With exactly 13 keys, key 12 is widened by keys 7, 8 and 9 minus key 11.
                  if (keys.size() == 13) {
                     _keys[12].width = _keys[8].width + _keys[9].width + _keys[7].width - _keys[11].width;
                  }
                  // Keys 3 and 10 each span two rows: key 3 covers the heights of keys 0 and 4,
                  // key 10 those of 7 and 11.
                  _keys[3].height = _keys[0].height + _keys[4].height;
                  _keys[3].width = w - leftOffset - (_keys[0].width + _keys[1].width + _keys[2].width);
                  _keys[10].height = _keys[7].height + _keys[11].height - rightOffset;
                  _keys[10].width = w - leftOffset - (_keys[0].width + _keys[1].width + _keys[2].width);
                  // Only the settings layout publishes its row heights and three-column width,
                  // through the static getters and getSideWidth.
                  if (id.layoutId == R.xml.kbd_9keys_settings) {
                     rowHeightTop = _keys[3].height;
                     rowHeightBottom = _keys[10].height;
                     sideWidth = _keys[0].width + _keys[1].width + _keys[2].width;
                  }
               }
            }
         }

         // Each qwerty key's centre is registered with the engine under its first code, e.g. a key
         // at x 0, y 100, 96×150 gives (48, 175).
         if(isQwerty) {
            for(Keyboard.Key key : _keys) {
               int code = key.codes[0];
               int x = key.x + key.width / 2;
               int y = key.y + key.height / 2;
               Engine.setKeyPosition(code, x, y);
            }

            // Distance parameters come from key 0 alone. For a 100×150 key: wcenter 33, hcenter
            // 50, radius 66, and wholeRadius (int)(hypot(50, 150) − 50) = 108.
            int wcenter = _keys[0].width / 3;
            int hcenter = _keys[0].height / 3;
            int wholeRadius =
                  (int)(Math.hypot(_keys[0].width/2, _keys[0].height) - _keys[0].height/3);

            Engine.setKeyDistanceParams(wcenter,
                    hcenter,
                    _keys[0].width * 2 / 3,
                    wholeRadius,
                    _keys[0].width,
                    _keys[0].height);
         }
         // The keys as laid out, one "code x y width height" line each, for the developers'
         // KeyCoordinateGenActivity, which writes them to a file.
         StringBuilder keyInfo = new StringBuilder();
         for (Keyboard.Key key : _keys) {
            keyInfo.append(key.codes != null && key.codes.length > 0 ? key.codes[0] : 0)
                  .append(' ').append(key.x).append(' ').append(key.y)
                  .append(' ').append(key.width).append(' ').append(key.height).append('\n');
         }
         BroadcastHelper.sendBroadcast2(new Intent(KeyCoordinateGenActivity.ACTION_KEY_ADJUSTED)
               .putExtra(KeyCoordinateGenActivity.EXTRA_KEY_INFO, keyInfo.toString()));
      }
   }

   /**
    * Static values, valid only after the corresponding layout has been built; they read 0 before
    * that.
    */
   public static int getRowHeightTop() {
      return rowHeightTop;
   }

   public static int getRowHeightBottom() {
      return rowHeightBottom;
   }

   public static int getSpacerWidth() {
      return spacerWidth;
   }

   /**
    * Symbol mode maps to the shifted digit layout; every other mode uses the locale's layout from
    * CsLangMapper.
    */
   private int getHardKeyboardLayout(int mode) {
      switch (mode) {
      case MODE_SYMBOL:
         return R.xml.kbd_9keys_digit_shift;
         
      default:
         CsLang lang = CsLangMapper.fromLocale(locale);
         return CsLangMapper.getLayoutId(lang);
      }
   }

   /**
    * SHIFT_LOCKED always yields the digit layout. Chinese picks stroke, then Chinese qwerty (fill
    * variant in fill mode), then nine-key unless skipped, falling back to digits. Other languages
    * pick English qwerty, then English nine-key unless skipped.
    */
   private int resolveCommonLayout() {
      // Default Digits
      int layout = R.xml.kbd_9keys_digit_common;
      if (shiftState != SHIFT_LOCKED) {
         CsLang lang = CsLangMapper.fromLocale(locale);
         switch (lang) {
         case CS_LANG_CHS:
            if (strokeInputMode) {
               layout = R.xml.kbd_9keys_str_common;
            } else if (latinIme.isChineseQwerty(false)) {
               if (LatinIME.fillMode) {
                  layout = R.xml.kbd_qwerty_chs_common_fill;
               } else {
                  layout = R.xml.kbd_qwerty_chs_common;
               }
            } else if (!latinIme.skipChineseNineKeys()) {
               layout = R.xml.kbd_9keys_chs_common;
            }
            break;
         default:
            if (latinIme.isEnglishQwerty(true)) {
               layout = LatinIME.fillMode ? R.xml.kbd_9keys_qwerty_en_common_fill : R.xml.kbd_9keys_qwerty_en_common;
            } else if (!latinIme.skipEnglishNineKeys()) {
               layout = R.xml.kbd_9keys_en_common;
            }
            break;
         }
      }
      return layout;
   }

   private int getCommonLayout() {
      int layout = resolveCommonLayout();
      
      return layout;
   }

   /**
    * The hard-keyboard branch ignores subMode and returns an unshifted subMode 0 id. Otherwise the
    * mode picks the layout and its own subMode: phone 1, URL 2, email 3, password 4, others 0. The
    * subMode argument is not used.
    */
   private KeyboardId createKeyboardId(int mode, int subMode, boolean hardKeyboard) {
      KeyboardId ret = null;
      if (hardKeyboard) {
         int layoutId = getHardKeyboardLayout(mode);
         ret = new KeyboardId(layoutId, false);
      } else {
         int layoutId;
         int newMode;
         switch(mode)
         {
         case MODE_NUMERIC:
            // With qwerty symbols Chinese gets the Chinese symbol page and other locales the
            // English one; without them the shifted digit layout is used.
            if (qwertySymbols) {
               // Chinese input takes the full-width punctuation.
               if (CsLangMapper.fromLocale(locale) == CsLang.CS_LANG_CHS) {
                  layoutId = LatinIME.fillMode ? R.xml.kbd_symbols_chs_fill : R.xml.kbd_symbols_chs;
               } else {
                  layoutId = LatinIME.fillMode ? R.xml.kbd_9keys_qwerty_sym_fill : R.xml.kbd_9keys_qwerty_sym;
               }
            } else {
               layoutId = R.xml.kbd_9keys_digit_shift;
            }
            newMode = SUB_NONE;
            break;
         case MODE_SYMBOL:
            layoutId = R.xml.kbd_9keys_digit;
            newMode = SUB_NONE;
            break;
         case MODE_PHONE:
            layoutId = getCommonLayout();
            newMode = SUB_FIRST;
            break;
         case MODE_URL:
            layoutId = LatinIME.fillMode ? R.xml.kbd_9keys_qwerty_url_fill : R.xml.kbd_9keys_qwerty_url;
            newMode = SUB_SECOND;
            break;
         case MODE_EMAIL:
            layoutId = LatinIME.fillMode ? R.xml.kbd_9keys_qwerty_email_fill : R.xml.kbd_9keys_qwerty_email;
            newMode = SUB_THIRD;
            break;
         case MODE_PASSWORD:
            layoutId = LatinIME.fillMode ? R.xml.kbd_9keys_qwerty_psd_fill : R.xml.kbd_9keys_qwerty_psd;
            newMode = SUB_FOURTH;
            break;
         default:
            layoutId = getCommonLayout();
            newMode = SUB_NONE;
            break;
         }
         // The symbol pages are unshifted, as in keyboardIds, where toggleShift finds their pairs.
         ret = new KeyboardId(layoutId, newMode, mode != MODE_NUMERIC, false);
      }
      return ret;
   }

   int getKeyboardMode() {
      return mode;
   }

   /**
    * Changes the recorded mode without reloading; the next toggle or setState reload uses it.
    */
   void setModeOnly(int mode) {
      this.mode = mode;
   }

   int getSubMode() {
      return subMode;
   }

   int getShiftState() {
      return shiftState;
   }

   boolean isAlphaMode() {
      return mode == MODE_ALPHA;
   }
   
   boolean isUrlMode() {
      return mode == MODE_URL;
   }
   
   boolean isPhoneMode() {
      return mode == MODE_PHONE;
   }

   int getPendingState() {
      return pendingState;
   }
   
   /**
    * Values outside 0..1 are ignored, but in alpha mode the keyboard is reloaded either way, which
    * also resets autoSpaceState.
    */
   void setPendingState(int _pendingState) {
      if (_pendingState < 2  && _pendingState >= 0) {
         pendingState = _pendingState;
      }
      if (isAlphaMode()) {
         setKeyboardMode(MODE_ALPHA, subMode, this.hardKeyboardActive);
      }
   }
   
   int getPendingStateLimit() {
      return 2;
   }
   
   /**
    * Requires a loaded keyboard, since it reads currentKeyboardId without a null check.
    */
   boolean isAutoSpaceMode() {
      int curMode = currentKeyboardId.subMode;
      boolean ret = false;
      for (int mode : autoSpaceModes) {
         if (curMode == Integer.valueOf(mode)) {
            ret = true;
            break;
         }
      }
      return ret;
   }
   
   /**
    * Does nothing unless the current id equals an entry in keyboardIds (same layout, subMode and
    * shifted). It then swaps to the paired id, sets both keyboards' shifted flags from the pair
    * position, and refreshes the new keyboard unshifted.
    */
   void toggleShift() {
      int curPos = keyboardIds.indexOf(currentKeyboardId);
      if(curPos == -1) {
         return;
      }
      
      LatinKeyboard curKb = getKeyboard(keyboardIds.get(curPos));

      // Even positions pair with the next entry, odd ones with the previous, e.g. 4 goes to 5 and
      // 5 goes back to 4.
      int nextPos = (curPos % 2 == 0 ? (curPos + 1) : (curPos - 1));
      
      KeyboardId nextKbId = keyboardIds.get(nextPos);
      LatinKeyboard nextKb = getKeyboard(nextKbId);

      if(curPos % 2 == 0) {
         curKb.setShifted(true);
      } else {
         curKb.setShifted(false);
      }
      currentKeyboardId = nextKbId;
      keyboardView.setKeyboard(nextKb);
      if(curPos % 2 == 0) {
         nextKb.setShifted(true);
      } else {
         nextKb.setShifted(false);
      }
      nextKb.updateEnterKey(context.getResources(), mode, subMode);
      nextKb.updateSpecialKeyLabels();
      nextKb.refreshAllKeys(false, false);
   }
   
   /**
    * Turning shift lock on or off also clears the symbol lock; the reload keeps mode, subMode and
    * the temporary flag.
    */
   boolean toggleShiftLock() {
      shiftLocked = !shiftLocked;
      symbolsLocked = false;
      loadKeyboard(mode, subMode, hardKeyboardActive, temporaryMode);
      return shiftLocked;
   }
   
   boolean toggleSymbolsLock() {
      symbolsLocked = !symbolsLocked;
      loadKeyboard(mode, subMode, hardKeyboardActive, temporaryMode);
      return symbolsLocked;
   }
   
   /**
    * Reloads with the opposite temporary flag first, so the check below sees the new value;
    * auto-space arms only on entering temporary mode outside direct input.
    */
   void toggleTemporaryMode() {
      loadKeyboard(mode, subMode, hardKeyboardActive, !temporaryMode);
      if (temporaryMode && !directInput) {
         autoSpaceState = AUTO_SPACE;
      } else {
         autoSpaceState = AUTO_NONE;
      }
   }
   
   boolean isTemporaryMode() {
      return temporaryMode;
   }

   boolean isShiftLocked() {
      return shiftLocked;
   }
   
   void clearShiftLock() {
      shiftLocked = false;
   }

   /**
    * Once armed, the first positive code other than space (32) or newline (10) moves to
    * AUTO_SPACE_DONE; after that every space or newline returns true. Example: 'a' then space
    * returns false, then true. The state stays DONE until toggleTemporaryMode or setKeyboardMode
    * resets it.
    */
   boolean checkAutoSpace(int primaryCode) {
      boolean autoPhrase = false;
      switch (autoSpaceState) {
      case AUTO_SPACE:
         if (primaryCode != 32 && primaryCode != 10) {
            if (primaryCode > 0) {
               autoSpaceState = AUTO_SPACE_DONE;
            }
         }
         break;
      case AUTO_SPACE_DONE:
         if (primaryCode == 10 || primaryCode == 32) {
            autoPhrase = true;
         }
         break;
      case AUTO_NONE:
      default:
         break;
      }
      return autoPhrase;
   }

   /**
    * Reloads before saving, so the new keyboard is already shown when the preference is written.
    */
   public void toggleStrokeInput() {
      strokeInputMode = !strokeInputMode;
      loadKeyboard(mode, subMode, hardKeyboardActive, temporaryMode);
      savePreferences();
   }
   
   /**
    * Reports stroke mode only when the IME supports stroke input; the raw flag still drives
    * resolveCommonLayout.
    */
   public static boolean isStrokeInputMode() {
      return LatinIME.isStrokeInputSupported() && strokeInputMode;
   }
   
   /**
    * 键盘布局ID，用作键盘缓存的键
    */
   static class KeyboardId {
      /**
       * Identity for equality is layoutId, subMode and shifted; fillScreen is carried along but
       * not compared.
       */
      public int layoutId;
      public int subMode;
      
      /**
       * 子模式为0且未移位的键盘ID
       */
      public KeyboardId(int layoutId, boolean fillScreen) {
         this(layoutId, 0, false, fillScreen);
      }
      
      public KeyboardId(int layoutId, int subMode, boolean shifted, boolean fillScreen) {
         this.layoutId = layoutId;
         this.subMode = subMode;
         this.shifted = shifted;
         this.fillScreen = fillScreen;
      }
      
      @Override
      public boolean equals(Object o) {
         return o instanceof KeyboardId && matches((KeyboardId) o);
      }

      public boolean matches(KeyboardId other) {
         return other.layoutId == layoutId
               && other.subMode == subMode
               && other.shifted == shifted;
      }
      
      @Override
      public int hashCode() {
         // Multiplies the parts, e.g. layout L, subMode 0, unshifted, not fillScreen gives
         // (L+1)·1·1·8.
         return (layoutId + 1) * (subMode + 1) * (shifted ? 2 : 1) 
            * (fillScreen ? 4 : 8);
      }
      
      public boolean shifted;
      public boolean fillScreen;
   }

   /**
    * Saves immediately but does not reload; the next load picks up the new layout.
    */
   public void setStrokeInputMode(boolean val)
   {
      strokeInputMode = val;
      savePreferences();
   }

   public void setState(int state) {
      setState(state, true);
   }
   
   /**
    * With needReset the history restarts at this state; otherwise the state is pushed on top.
    * Example: setState(3), then setState(4, false), gives [3, 4].
    */
   public void setState(int state, boolean needReset) {
      if (needReset) {
         stateHistory.clear();
      }
      stateHistory.add(state);
      shiftState = state;
      loadKeyboard(mode, subMode, hardKeyboardActive, false);
      if (shiftState == SHIFT_ONCE) {
         keyboardView.setLabelsShifted(false);
      }
   }
   
   /**
    * Drops the top state and falls back to the one below, or to SHIFT_OFF when none remain; with
    * [3, 4] one pop restores 3 and reloads. An empty history does nothing.
    */
   public void popState() {
      if (stateHistory.size() > 0) {
         stateHistory.remove(stateHistory.size() - 1);
         if (stateHistory.size() > 0) {
            shiftState = stateHistory.get(stateHistory.size() - 1);
         } else {
            shiftState = SHIFT_OFF;
         }
         loadKeyboard(mode, subMode, hardKeyboardActive, false);
         if (shiftState == SHIFT_ONCE) {
            keyboardView.setLabelsShifted(false);
         }
      }
   }
   
   /**
    * Always clears the shift state and history, but reloads the keyboard only when forced.
    */
   public void clearStates(boolean force) {
      shiftState = SHIFT_OFF;
      stateHistory.clear();
      if(force) {
         loadKeyboard(mode, subMode, hardKeyboardActive, false);
      }
   }
   
   public int getState() {
      return shiftState;
   }
   
   /**
    * Styles keys for the given shift state by their first code. Two negative codes mark special
    * keys, and the two codes above 65535 are checked only on the current qwerty layout. Function
    * keys get the theme's function colours and drawables, with code -119 using the shift drawable
    * for all three slots, while a plain space gets the space style.
    */
   public void updateKeyStyle(Keyboard.Key key, int shiftState) {
      if (key != null && key.codes != null && key.codes.length > 0) {
         if (key.codes[0] == -9999) {
            keyboardView.setHanwenKey(shiftState, true);
         } else if (key.codes[0] == -9998) {
            keyboardView.setMoreSymbolsKey(shiftState, true);
         }
         if (isQwertyLayout(-1)) {
            if (key.codes[0] == 65536) {
               if (latinIme.isScrawlEnabled() || latinIme.isScrawlActive() || !latinIme.isEnglishQwerty(true)) {
                  keyboardView.setScrawlKey(shiftState, true);
               }
            } else if (key.codes[0] == 65537) {
               keyboardView.setScrawlKey(shiftState, true);
            }
         }
         if (isFunctionKey(key)) {
            keyboardView.setFunctionKey(shiftState, true);
            if (key.codes[0] == -119) {
               int drawable = KeyboardTheme.shiftKeyDrawable;
               keyboardView.setKeyDrawables(shiftState, drawable, drawable, drawable);
            } else {
               keyboardView.setKeyDrawables(shiftState, 
                  KeyboardTheme.functionKeyForeground, 
                  KeyboardTheme.functionKeyBackground, 
                  KeyboardTheme.spaceKeyBackground);
            }
            keyboardView.setKeyTextColors(shiftState,
               KeyboardTheme.functionKeyTextColor, 
               KeyboardTheme.functionKeyTextPressedColor, 
               KeyboardTheme.functionKeyTextColor);
            keyboardView.setKeyHintColors(shiftState, KeyboardTheme.functionKeyHintColor, KeyboardTheme.functionKeyPressedHintColor);
            if (keyboardView.hasSpaceKeyStyle() && !KeyboardTheme.spaceKeyStyleLocked) {
               keyboardView.setSpaceKeyStyle(shiftState, false);
            }
         } else {
            if (key.codes[0] == 32 || (key.text != null && key.text.equals(" "))) {
               keyboardView.setSpaceKeyStyle(shiftState, false);
            }
         }
      }
   }
   
   
   /**
    * Codes of 0 or less, and newline (10), are function keys. Comma and period count when
    * punctuation is functional. Space counts only on kbd_9keys_digit_common or when the theme
    * treats space as a function key. '0' (48) counts everywhere except kbd_9keys_digit_common.
    */
   public boolean isFunctionKey(Keyboard.Key key) {
      boolean _temp1 = !(key.codes[0] > 0 && key.codes[0] != 10);
      boolean _temp2 = latinIme.isPunctuationFunctional() && (key.codes[0] == 44 || key.codes[0] == 46);
      boolean _temp3 = key.codes[0] == 32;
      boolean _temp4 = key.codes[0] == 48;
      if (_temp3) {
         // 如果是数字键盘的空格，应该返回true
         if (!(currentKeyboardId.layoutId == R.xml.kbd_9keys_digit_common || KeyboardTheme.spaceAsFunctionKey)) {
            _temp3 = false;
         }
      }
      if (_temp4) {
         if (currentKeyboardId.layoutId == R.xml.kbd_9keys_digit_common) {
            _temp4 = false;
         }
      }
      return _temp1 || _temp2 || _temp3 || _temp4;
   }
   
   public void setMoreSymbolsKey(int whichKbHeight, boolean keepChoose) {
      keyboardView.setMoreSymbolsKey(whichKbHeight, keepChoose);
   }
}
