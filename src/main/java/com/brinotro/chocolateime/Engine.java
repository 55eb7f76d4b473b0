/*
 * Wraps a native input-method library, loaded as csk2adapter, behind one shared instance: it turns
 * typed text, key touches and user word lists into candidate lists for pinyin, digit pinyin,
 * stroke, zhuyin and Latin input. queryCandidates picks a matcher from inputMode. Each matcher
 * calls a native method in batches. The native side writes into the shared matchResult, and the
 * pinyin matchers also record candidates, scores, hint words and the word-to-pinyin mapping in
 * state. loadMoreCandidates continues from the offset the last query left in matchResult, state or
 * strokeCursor, and resetAfterCommit clears that state. initialize must run before any query, and
 * setLanguage must pick a language, or queries return null.
 */
package com.brinotro.chocolateime;

import android.content.Context;
import android.util.SparseArray;

import com.brinotro.chocolateime.account.ProfileEntry;
import com.brinotro.chocolateime.util.FileLogger;
import com.brinotro.chocolateime.util.Logger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

// 引擎模块 - 中文输入法核心引擎，封装 NDK 输入法库
public class Engine {
  /**
   * Tested by the isFlagBitN methods against the absolute value of a candidate score.
   */
  public static final int MASK_4 = 4;
  public static final int MASK_8 = 8;
  public static final int MASK_16 = 16;
  public static final int MASK_32768 = 32768;
  public static final int MASK_16384 = 16384;
  public static final int MASK_8192 = 8192;
  public static final int MASK_4096 = 4096;
  /**
   * Default result array sizes in queryPinyinTone when the caller passes a count of zero or less:
   * the limited size for modes 1 and 3, the default size for the others.
   */
  public static final int MAX_COUNT_LIMITED = 63;
  public static final int MAX_COUNT_DEFAULT = 219;
  public static final int MAX_COUNT_SHORT = 69;
  /**
   * Both names are resolved in the app's private files directory through Context.openFileInput and
   * openFileOutput.
   */
  private static final String CONTACT_DATA_FILE = "contactdata.dat";
  private static final String UPDATE_WORDS_FILE = "update_words.bin";
  /**
   * Page size loadMoreCandidates asks for in modes 1, 2 and 6; it is also the candidate count at
   * which the Latin loops stop fetching batches.
   */
  private static final int CANDIDATE_PAGE_SIZE = 32;
  /**
   * Page size loadMoreCandidates passes to the stroke matcher.
   */
  private static final int STROKE_PAGE_SIZE = 32;
  /**
   * Capacity of each native Latin batch: the word and score arrays hold this many entries, so a
   * single Latin native call can return at most 9 words.
   */
  private static final int SUB_PAGE_SIZE = 9;
  /**
   * The touch suggesters report at most this many keys. With fewer candidates found, the single
   * best key is reported with 100 percent.
   */
  private static final int MAX_WEIGHTED_KEYS = 2;
  /**
   * In selectVisibleCandidates, once more than this many syllables hold two keys, syllables
   * visited after the fifth lose their second key.
   */
  private static final int MAX_PRECISE_SYLLABLES = 5;
  /**
   * A syllable string longer than this holds more than one key-and-percentage pair.
   */
  private static final int SYLLABLE_CODE_LENGTH = 2;
  /**
   * Touch limits set by setKeyDistanceParams, in the same coordinates as setKeyPosition. A
   * distance at or below the limit means the touch is on a key, and a distance below the max makes
   * a key a candidate.
   */
  private static int keyDxLimit, keyDxMax, keyDyLimit, keyDyMax;
  /**
   * Key size used by the linear and elliptic suggesters. It must be set before those run, because
   * toLinearScore divides by keyWidth.
   */
  private static int keyWidth, keyHeight;
  /**
   * Capacity of every pinyin and stroke result array, read from the native library in initialize.
   * It stays zero until then.
   */
  private static int matchCandidateCount;
  /**
   * Capacity of the Chinese association result arrays, also read from the native library in
   * initialize.
   */
  private static int associationMaxCount;
  public static final String USER_DATA_FILE = "userdata.dat";
  /**
   * The three data file names that initialize joins to the app files directory and passes to
   * setDictAndLdbDataPathNative.
   */
  public static final String DICT_PINYIN_FILE = "dict_pinyin.dat";
  public static final String HAN_DB_FILE = "ndb_han_1070.le";
  public static final String PY_GBK_FILE = "py_gbk_level1_96k_digit.le";
  public static final int OPTION_1 = 1;
  public static final int OPTION_2 = 2;
  public static final int OPTION_3 = 3;
  public static final int OPTION_4 = 4;
  public static final int OPTION_5 = 5;
  public static final int OPTION_6 = 6;
  public static final int OPTION_7 = 7;
  public static final int FLAG_512_A = 512;
  /**
   * BIT_8 and BIT_16 pick the hf and nl fuzzy options in setPinyinFuzzyFlag. BIT_16 also tests the
   * n-gram bit directly in isNGramFlagSet(score, true).
   */
  public static final int BIT_1 = 0x1;
  public static final int BIT_2 = 0x2;
  public static final int BIT_4 = 0x4;
  public static final int BIT_8 = 0x8;
  public static final int BIT_16 = 0x10;
  public static final int BIT_256 = 0x100;
  public static final int FLAG_512_B = 512;
  public static final int BIT_1024 = 0x400;
  public static final int BIT_2048 = 0x800;
  public static final int BIT_4096 = 0x1000;
  public static final int MODE_NONE = 0;
  public static final int MODE_SINGLE = 1;
  public static final int MODE_MULTI = 2;
  public static String TAG = "Engine";
  /**
   * Shared by all callers. CS_LANG_MAX stands for no language set, and most query methods return
   * null while it holds.
   */
  private static CsLang currentLanguage = CsLang.CS_LANG_MAX;
  /**
   * Set by every method that changes user, contact or scene words. saveUserData writes only while
   * it is set and clears it after a successful open.
   */
  private static boolean userDataDirty = false;
  /**
   * Set when user data is missing, empty, unreadable or cleared. reloadPendingCache consumes it on
   * the next switch to Simplified Chinese and refills the cache from
   * ChineseSpokenParser.getVowelVariants.
   */
  private static boolean pendingUserReset = false;
  /**
   * Set when contact data is missing or unreadable, so that autoLoadContacts starts a contact load
   * whatever the stored setting says.
   */
  private static boolean forceLoadContacts = false;
  /**
   * 0 or 1, kept in step with the native side by setDanziMode. While it is 1, the whole-input
   * lookups and the initials-only path of the pinyin matchers are skipped.
   */
  private static int danziMode = 0;
  /**
   * Both arrays are indexed by fuzzyLevel. A normalized elliptic distance at or below the
   * threshold counts as a hit on that key, and one below the limit makes the key a candidate. At
   * the default level 2, these are 0.6 and 2.0.
   */
  private static final float[] distanceThresholds = { 0.8F, 0.7F, 0.6F, 0.5F, 0.4F };
  private static final float[] distanceLimits = { 1.6F, 1.8F, 2.0F, 2.5F, 3.0F };
  /**
   * Default index into distanceThresholds and distanceLimits. setFuzzyLevel only accepts 0 to 4.
   */
  private static int fuzzyLevel = 2;
  // Neighbouring keys of each letter on a QWERTY layout, the letter itself first
  private static final char[][] nearbyKeys = new char[][] { { 97, 113, 119, 115, 122 }, { 98, 103, 104, 106, 118, 110 },
      { 99, 100, 102, 103, 120, 118 }, { 100, 101, 114, 115, 102, 120, 99 }, { 101, 119, 114, 115, 100 },
      { 102, 114, 116, 100, 103, 99, 118 }, { 103, 116, 121, 102, 104, 118, 98 }, { 104, 121, 117, 103, 106, 98, 110 },
      { 105, 117, 111, 106, 107 }, { 106, 117, 105, 104, 107, 110, 109 }, { 107, 105, 111, 106, 108, 109 },
      { 108, 111, 112, 107 }, { 109, 106, 107, 110 }, { 110, 104, 106, 107, 98, 109 }, { 111, 105, 112, 107, 108 },
      { 112, 111, 108 }, { 113, 119, 97 }, { 114, 101, 116, 100, 102 }, { 115, 119, 101, 97, 100, 122, 120 },
      { 116, 114, 121, 102, 103 }, { 117, 121, 105, 104, 106 }, { 118, 102, 103, 104, 99, 98 }, { 119, 113, 101, 97, 115 },
      { 120, 115, 100, 102, 122, 99 }, { 121, 116, 117, 103, 104 }, { 122, 97, 115, 100, 120 } };
  // Left and right neighbours of each letter in the same row
  private static final char[][] adjacentKeys = new char[][] { { 97, 115 }, { 98, 118, 110 }, { 99, 120, 118 },
      { 100, 115, 102 }, { 101, 119, 114 }, { 102, 100, 103 }, { 103, 102, 104 }, { 104, 103, 106 }, { 105, 117, 111 },
      { 106, 104, 107 }, { 107, 106, 108 }, { 108, 107 }, { 109, 110 }, { 110, 98, 109 }, { 111, 105, 112 },
      { 112, 111 }, { 113, 119 }, { 114, 101, 116 }, { 115, 97, 100 }, { 116, 114, 121 }, { 117, 121, 105 },
      { 118, 99, 98 }, { 119, 113, 101 }, { 120, 122, 99 }, { 121, 116, 117 }, { 122, 120 } };
  /**
   * Key centre for each key code, filled by setKeyPosition. A neighbour with no stored position is
   * skipped by the suggesters.
   */
  private static SparseArray<KeyPosition> keyPositions = new SparseArray<>();
  /**
   * Index of the first syllable that selectVisibleCandidates passes on. A negative or too large
   * value is reset to 0 there.
   */
  private static int listStartIndex = -1;
  /**
   * Number of syllables in the syllables list whose suggestion holds two keys, meaning a string of
   * four characters. It decides whether matchPinyin passes the syllable list to native code at
   * all.
   */
  private static int longSyllableCount = 0;
  /**
   * These flags are stored here and mostly forwarded to native code. needEmoticon also makes the
   * pinyin matchers rebuild emoticon candidates through LatinIME.buildEmoticon.
   */
  private static boolean needEmoji = false;
  private static boolean needEmoticon = false;
  private static boolean needSymbol = false;
  private static boolean needGifAssociation = false;
  /**
   * Mirrors of the nl and hf fuzzy bits, read by matchPinyin when it decides whether input made of
   * initials only is matched without splitting.
   */
  private static boolean fuzzyNl = false;
  private static boolean fuzzyHf = false;
  /**
   * Created eagerly. Every caller shares this one engine and its per-query state.
   */
  private static Engine instance = new Engine();
  /**
   * Masks filled by getPinyinCandidateFlagsMaskNative in initialize. Every mask-based flag test
   * compares a score against these, so they are only meaningful after initialize.
   */
  public static PinyinCandidateFlags candidateFlags = new PinyinCandidateFlags();
  /**
   * Both maps are built by loadCloudEncodeData. The encode map goes from a character to its code
   * letter plus spelling, and the decode map goes back for lines that carry an explicit code.
   */
  private static Map<String, String> cloudEncodeMap = null;
  private static Map<String, String> cloudDecodeMap = null;
  /**
   * Input and context of the last query, kept so loadMoreCandidates can repeat it and
   * resetAfterCommit can measure what is left after a commit.
   */
  private String inputText;
  private String contextText;
  /**
   * Passed to the Latin and URL matchers. Only the low 16 bits of setMatchFlags survive, and bit
   * 0x100 is toggled by setSentenceFlag.
   */
  private short matchFlags;
  /**
   * Starts at -1. initDigitMatchFlag turns a negative value into 0, so the digit retry in both
   * pinyin matchers runs only while it is still nonzero.
   */
  private int digitMatchFlag = -1;
  /**
   * Selects the matcher in queryCandidates and loadMoreCandidates: 1 digit pinyin, 2 pinyin, 3
   * stroke, 4 Latin, 5 Latin association, 6 zhuyin.
   */
  private int inputMode = 0;
  /**
   * Three lists used for touch correction. syllables and syllableWeights are parallel, index for
   * index. sortedIndexes holds syllable indexes ordered by ascending weight, and every insert or
   * removal shifts the indexes in it.
   */
  private ArrayList<String> syllables = new ArrayList<>();
  private ArrayList<Integer> sortedIndexes = new ArrayList<>();
  private ArrayList<Integer> syllableWeights = new ArrayList<>();
  /**
   * matches() on this pattern holds only when the text has no a, e, i, o, u, v or apostrophe. For
   * example "nh" matches and "ni" does not.
   */
  private final Pattern pinyinLetterPattern = Pattern.compile("[^aeiouv']+");
  private final Pattern zhChShPattern = Pattern.compile("[zcs]h");
  private final Pattern nlPattern = Pattern.compile("[nl]");
  private final Pattern hfPattern = Pattern.compile("[hf]");
  /**
   * Words committed in continuous selection mode. matchPinyinDigit passes them to native code as
   * hints, undoCommit pops the last one, and consumeCommittedPrefix removes them from the front.
   */
  private ArrayList<String> committedWords = new ArrayList<>();
  /**
   * Non-null strings returned by initNative, refilled on every initialize.
   */
  private ArrayList<String> initStrings = new ArrayList<>();
  /**
   * Every candidate of the last pinyin query, with pinyin, score and match length.
   */
  private ArrayList<FlagWord> matchedEntries = new ArrayList<>();
  /**
   * Whole-input candidates found before the main pinyin query. partialMatchFlags holds their words
   * at the same indexes, so the two lists must always be changed together.
   */
  private ArrayList<FlagWord> partialEntries = new ArrayList<>();
  ArrayList<String> partialMatchFlags = new ArrayList<>();
  private ArrayList<FlagWord> extraEntries = new ArrayList<>();
  ArrayList<String> extraWords = new ArrayList<>();
  /**
   * Written by the native matchers. After a Java matcher loop, count holds the offset of the next
   * page rather than the size of the last batch.
   */
  MatchResult matchResult = new MatchResult();
  /**
   * Per-query pinyin state that getPinyinState hands out after a successful match.
   */
  CandidateState state = new CandidateState();
  /**
   * Offset of the next stroke page, advanced by matchStroke.
   */
  int strokeCursor = 0;
  /**
   * When set, the pinyin matchers ask native code not to split the input, and
   * selectVisibleCandidates drops syllables that start with an apostrophe.
   */
  private boolean noSplitMode = false;
  /**
   * True when the last matchPinyin call took the initials-only path. resetAfterCommit clears it.
   */
  private boolean partialMatchFlag = false;
  /**
   * Pinyin-to-position index, built once on the first call to getPinyinTable.
   */
  private Map<String, Integer> pinyinIndexMap = null;

  static {
    // Runs when the class is first initialized, before any native method below can be called.
    System.loadLibrary("csk2adapter");
  }

  private Engine() {
  }

  public static Engine getInstance() {
    return instance;
  }

  /**
   * For these languages setLanguage also informs the native library, although they are not native
   * input methods.
   */
  public static boolean isComplexScriptLanguage(CsLang csLang) {
    switch (csLang) {
      case CS_LANG_TELUGU:
      case CS_LANG_MARATHI:
      case CS_LANG_TAMIL:
      case CS_LANG_PUNJABI:
      case CS_LANG_GUJARATI:
      case CS_LANG_ORIYA:
      case CS_LANG_KANNADA:
      case CS_LANG_MALAYALAM:
      case CS_LANG_KHMER:
      case CS_LANG_LAO:
        return true;
      default:
        return false;
    }
  }

  public boolean isLatinLanguage() {
    return CsLangMapper.isLatin(currentLanguage);
  }

  public boolean isRomanizedLanguage() {
    return CsLangMapper.isRomanized(currentLanguage);
  }

  public boolean isChineseLanguage() {
    return currentLanguage == CsLang.CS_LANG_CHS || currentLanguage == CsLang.CS_LANG_CHT;
  }

  public boolean isLanguageSet() {
    return currentLanguage != CsLang.CS_LANG_MAX;
  }

  /**
   * Must run before any query. It sets up the candidate mapping, the flag masks and both result
   * capacities, and points native code at the three data files in the app files directory. As
   * shown, it always returns true.
   */
  public boolean initialize(String filesDir) {
    String[] arrayOfString = initNative(filesDir);
    initStrings.clear();
    // Null entries from the native array are dropped, so initStrings can be shorter than the
    // array.
    for (String str : arrayOfString) {
      if (str != null)
        initStrings.add(str);
    }
    state.candidateMapping = new HashMap<>();
    getPinyinCandidateFlagsMaskNative(candidateFlags);
    matchCandidateCount = getPinyinMatchedSuggestionCountOnceNative();
    associationMaxCount = getAssociationSuggestionMaxCountNative();
    setDictAndLdbDataPathNative(
        ChocolateIME.appContext.getFilesDir().toString() + File.separator + DICT_PINYIN_FILE,
        ChocolateIME.appContext.getFilesDir().toString() + File.separator + PY_GBK_FILE,
        ChocolateIME.appContext.getFilesDir().toString() + File.separator + HAN_DB_FILE);
    Logger.verbose(TAG, "initialize. %d" + arrayOfString.length + initStrings.size());
    return true;
  }

  /**
   * Keeps only the low 16 bits: for example 0x10100 becomes 0x0100.
   */
  public void setMatchFlags(int flags) {
    matchFlags = (short) flags;
  }

  public void setSentenceFlag(boolean flag) {
    if (flag) {
      matchFlags |= 0x100;
    } else {
      matchFlags &= ~0x100;
    }
  }

  public ArrayList<String> getInitStrings() {
    return initStrings;
  }

  /**
   * Returns false and keeps the current language when the code is unknown or the native switch
   * fails. Non-native languages always succeed, and native code is only told about them for
   * complex scripts.
   */
  public boolean setLanguage(String language) {
    boolean flag = false;
    CsLang lang = CsLangMapper.fromCode(language);
    if (lang != CsLang.CS_LANG_MAX) {
      if (CsLangMapper.isNativeIme(lang)) {
        // bool ends up true when continuous spell selection is off. That inverted value is what
        // the native choose-pinyin mode receives.
        boolean bool = com.brinotro.chocolateime.util2.AppSettings.isPinyinSelectSpellContinuously();
        bool = !bool;
        if (lang == CsLang.CS_LANG_CHS && !isStrokeModeNative())
          setChoosePinyinModeNative(bool);
        if (setInputMethodNative(lang.ordinal())) {
          flag = true;
          currentLanguage = lang;
          Logger.verbose(TAG, "set input method: " + lang.toString());
          // Only for Simplified Chinese outside stroke mode: refill the cache after a reset, start
          // a contact load, and drop committed words.
          if (lang == CsLang.CS_LANG_CHS && !isStrokeModeNative()) {
            reloadPendingCache();
            // bool is false when continuous selection is on, so the committed words are cleared in
            // that mode.
            if (!bool)
              committedWords.clear();
            autoLoadContacts();
          }
        }
      } else {
        flag = true;
        if (isComplexScriptLanguage(lang))
          setInputMethodNative(lang.ordinal());
        currentLanguage = lang;
      }
    }
    return flag;
  }

  public void setInputMode(int mode) {
    inputMode = mode;
  }

  public boolean hasMoreResults() {
    return matchResult.bMoreAvailable != 0;
  }

  public ArrayList<Integer> getCandidateScores() {
    return state.candidateScores;
  }

  public ArrayList<Integer> getMatchLengths() {
    return state.matchLengths;
  }

  public ArrayList<String> getCandidatePinyins() {
    return state.candidatePinyins;
  }

  public int getZheGaiCiCount() {
    return state.zheGaiCiCount;
  }

  public int getFirstNonZheGaiCiLength() {
    return state.firstNonZheGaiCiLength;
  }

  /**
   * Returns how many input characters the chosen candidate left uncovered, and only for Chinese.
   * For example, input "nihao" (length 5) and a chosen match length of 2 give 3. Any other
   * language or an out-of-range index gives 0. All query state is cleared either way.
   */
  public int resetAfterCommit(int chosenIndex) {
    int consumed = 0;
    if (matchResult.matchLength.size() > chosenIndex && chosenIndex >= 0) {
      if (currentLanguage == CsLang.CS_LANG_CHT) {
        consumed = inputText.length() - matchResult.matchLength.get(chosenIndex);
      }
      if (currentLanguage == CsLang.CS_LANG_CHS) {
        consumed = inputText.length() - matchResult.matchLength.get(chosenIndex);
      }
    }
    inputText = "";
    contextText = "";
    matchResult.count = 0;
    matchResult.totalCount = 0;
    matchResult.bMoreAvailable = 0;
    matchResult.matchLength.clear();
    state.candidateMapping.clear();
    state.candidateScores.clear();
    state.zheGaiCiCount = 0;
    state.zheGaiCiTotal = 0;
    state.firstNonZheGaiCiLength = 0;
    state.firstPinyin = null;
    partialMatchFlag = false;
    return consumed;
  }

  /**
   * Returns -1 after clearing all words, the length of the removed last word otherwise, and 0 when
   * nothing was committed.
   */
  public int undoCommit(boolean clearAll) {
    int result = 0;
    if (committedWords.size() > 0) {
      if (clearAll) {
        committedWords.clear();
        result = -1;
      } else {
        int last = committedWords.size() - 1;
        result = committedWords.get(last).length();
        committedWords.remove(last);
      }
    }
    return result;
  }

  /**
   * Removes up to count words from the front and returns their total length. For example, words of
   * lengths 2, 2 and 1 with count 2 give 4, leaving one word.
   */
  public int consumeCommittedPrefix(int count) {
    int sum = 0;
    if (committedWords.size() > 0) {
      int num = Math.min(count, committedWords.size());
      for (int i = 0; i < num; i++) {
        sum += committedWords.get(0).length();
        committedWords.remove(0);
      }
    }
    return sum;
  }

  /**
   * Only acts in continuous selection mode, and only for an index inside the hint words saved by
   * the last digit pinyin query.
   */
  public void commitCandidate(int index) {
    if (com.brinotro.chocolateime.util2.AppSettings.isPinyinSelectSpellContinuously()) {
        if (state.hintWords != null && index >= 0 && index < state.hintWords.length) {
            String hint = state.hintWords[index];
            committedWords.add(hint);
        }
    }
  }

  public ArrayList<String> getCommittedText() {
    return committedWords;
  }

  /**
   * In continuous mode nothing is pending when no word is committed. Otherwise it checks for hint
   * index 0xFFFF, which matchPinyinDigit stores in cursorIndex.
   */
  public boolean isNothingPending() {
    return com.brinotro.chocolateime.util2.AppSettings.isPinyinSelectSpellContinuously() ? committedWords.isEmpty()
        : state.cursorIndex == 0xFFFF;
  }

  /**
   * Looks up what the last queries mapped the displayed word to, and falls back to the word
   * itself. Since addMapping joins values with commas, preferAssociation keeps only the first
   * part: a mapping "x,y" gives "x".
   */
  public String resolveCandidate(String raw, boolean preferAssociation) {
    String resolved = raw;
    if (state.candidateMapping.size() > 0 && raw != null) {
      String mapped = state.candidateMapping.get(raw);
      if (mapped != null)
        resolved = mapped;
    }
    if (preferAssociation && resolved != null) {
      String[] parts = resolved.split(",");
      if (parts.length > 0)
        resolved = parts[0];
    }
    return resolved;
  }

  /**
   * A second value for the same key is appended after a comma instead of replacing the first. A
   * null key is ignored.
   */
  public void addMapping(String key, String value) {
    if (key != null) {
      String existing = state.candidateMapping.get(key);
      if (existing == null) {
        existing = value;
      } else {
        existing = existing + "," + value;
      }
      state.candidateMapping.put(key, existing);
    }
  }

  /**
   * startIndex is the start offset, hintIndex the hint index (used only in mode 1), and maxLimit
   * the page size. Modes: 1 digit
   * pinyin, 2 pinyin, 3 stroke, 4 Latin, 5 Latin association, 6 zhuyin. Returns null for an unset
   * language, empty input or an unknown mode.
   */
  public ArrayList<CharSequence> queryCandidates(String context, String input,
      int startIndex, int hintIndex, int maxLimit) {
    ArrayList<CharSequence> candidates = null;
    if (currentLanguage != CsLang.CS_LANG_MAX) {
      if (input.length() != 0) {
        // Kept for loadMoreCandidates and resetAfterCommit.
        inputText = input;
        contextText = context;
        switch (inputMode) {
          case 1:
            // The pinyin modes restart at offset 0 and drop old match lengths. The Latin modes
            // leave matchLength untouched.
            state.nextOffset = 0;
            matchResult.matchLength.clear();
            candidates = matchPinyinDigit(input,
                startIndex, hintIndex, maxLimit);
            break;
          case 2:
            state.nextOffset = 0;
            matchResult.matchLength.clear();
            candidates = matchPinyin(input, startIndex,
                maxLimit);
            break;
          case 3:
            matchResult.matchLength.clear();
            // A new stroke query restarts paging at 0. matchStroke then moves the cursor to the
            // end of the page it returned.
            strokeCursor = 0;
            candidates = matchStroke(input, startIndex,
                maxLimit);
            break;
          case 4:
            candidates = matchLatin(context, input,
                startIndex, maxLimit);
            break;
          case 5:
            candidates = queryLatinAssociation(input,
                startIndex, maxLimit);
            break;
          case 6:
            matchResult.matchLength.clear();
            candidates = matchZhuyin(input, startIndex,
                maxLimit);
            break;
          default:
            break;
        }
      }
    }
    return candidates;
  }

  /**
   * Continues the last query only while native code reported more results. Mode 1 resumes at
   * state.nextOffset with the saved hint index. Mode 3 resumes at strokeCursor, and the other
   * modes at matchResult.count, which the matchers leave at the next offset.
   */
  public ArrayList<CharSequence> loadMoreCandidates() {
    ArrayList<CharSequence> candidates = null;
    if (currentLanguage != CsLang.CS_LANG_MAX && matchResult.bMoreAvailable != 0
        && inputText != null) {
      switch (inputMode) {
        case 1:
          candidates = matchPinyinDigit(inputText,
              state.nextOffset, state.cursorIndex, CANDIDATE_PAGE_SIZE);
          break;
        case 2:
          candidates = matchPinyin(inputText, matchResult.count,
              CANDIDATE_PAGE_SIZE);
          break;
        case 3:
          candidates = matchStroke(inputText, strokeCursor,
              STROKE_PAGE_SIZE);
          break;
        case 4:
          candidates = matchLatin(contextText, inputText,
              matchResult.count, SUB_PAGE_SIZE);
          break;
        case 5:
          candidates = queryLatinAssociation(inputText,
              matchResult.count, SUB_PAGE_SIZE);
          break;
        case 6:
          candidates = matchZhuyin(inputText, matchResult.count,
              CANDIDATE_PAGE_SIZE);
          break;
        default:
          break;
      }
    }
    return candidates;
  }

  /**
   * Re-queries Chinese Simplified input using hintIndex (0xFFFF for none), from offset
   * startIndex, with page size maxLimit. Only modes 1 and 2 produce results.
   */
  public ArrayList<CharSequence> queryCandidatesByTouch(int hintIndex, int startIndex,
      int maxLimit) {
    // The hint index is accepted when no hint words exist yet, when it is inside them, or when it
    // is 0xFFFF, the value for no hint. The input of the last query is reused.
    ArrayList<CharSequence> candidates = null;
    if (currentLanguage == CsLang.CS_LANG_CHS && (state.hintWords == null
        || hintIndex < state.hintWords.length || hintIndex == 0xFFFF) && hintIndex >= 0
        && inputText != null) {
      state.nextOffset = 0;
      matchResult.matchLength.clear();
      if (inputMode == 1) {
        candidates = matchPinyinDigit(inputText, startIndex, hintIndex,
            maxLimit);
      } else if (inputMode == 2) {
        candidates = matchPinyin(inputText, startIndex, maxLimit);
      }
    }
    return candidates;
  }

  /**
   * Only Chinese languages have association results, and old match lengths are dropped first.
   */
  public ArrayList<CharSequence> queryAssociation(char charCode, int index) {
    ArrayList<CharSequence> candidates;
    if (currentLanguage == CsLang.CS_LANG_CHS || currentLanguage == CsLang.CS_LANG_CHT) {
      matchResult.matchLength.clear();
      candidates = queryChineseAssociation(charCode, index);
    } else {
      candidates = null;
    }
    return candidates;
  }

  /**
   * Fetches native batches of up to 9 words and scores from startIt until native code reports no
   * more or 32 candidates are collected. Since the check comes before each batch, a page can pass
   * 32: four full batches give 36. On success, count holds the offset after the last batch.
   */
  private ArrayList<CharSequence> matchLatin(String innerText, String inputText, int startIndex,
      int maxLimit) {
    Logger.verbose(TAG, "latinMatch(): language is " + currentLanguage.toString() + inputText);
    ArrayList<CharSequence> candidates = new ArrayList<>();
    int[] scores = new int[SUB_PAGE_SIZE];
    int startIt = startIndex;
    matchResult.count = 0;
    matchResult.bMoreAvailable = 1;
    state.candidateScores.clear();
    state.zheGaiCiCount = 0;
    while (matchResult.bMoreAvailable != 0 && candidates.size() < CANDIDATE_PAGE_SIZE) {
      String[] words = new String[SUB_PAGE_SIZE];
      // URL mode uses its own native matcher with the same arguments.
      if (isUrlModeNative()) {
        if (!UrlMatchNative(innerText == null ? "" : innerText,
            inputText, matchFlags, (short) startIt, matchResult, words, scores))
          break;
      } else {
        if (!latinMatchNative(innerText == null ? "" : innerText,
            inputText, matchFlags, (short) startIt, matchResult, words, scores))
          break;
      }
      for (int i = 0; i < matchResult.count; i++) {
        candidates.add(words[i]);
        state.candidateScores.add(scores[i]);
      }
      startIt += matchResult.count;
    }
    // An empty page also clears bMoreAvailable, so loadMoreCandidates stops.
    if (candidates.isEmpty()) {
      matchResult.bMoreAvailable = 0;
      return null;
    }
    matchResult.count = startIt;
    return candidates;
  }

  /**
   * Same batch loop as matchLatin, without scores or context: batches of up to 9 words until 32
   * are collected or native code has no more.
   */
  private ArrayList<CharSequence> queryLatinAssociation(String inputText, int startIndex,
      int maxLimit) {
    ArrayList<CharSequence> candidates = null;
    Logger.verbose(TAG, "latinQueryAssociation(): language is " + currentLanguage.toString() + inputText);
    String[] words = null;
    candidates = new ArrayList<>();
    int startIt = startIndex;
    matchResult.count = 0;
    matchResult.bMoreAvailable = 1;
    while (matchResult.bMoreAvailable != 0 && candidates.size() < CANDIDATE_PAGE_SIZE) {
      words = new String[SUB_PAGE_SIZE];
      if (!latinQueryAssociationNative(inputText, matchFlags, (short) startIt, matchResult, words))
        break;
      for (int i = 0; i < matchResult.count; i++)
        candidates.add(words[i]);
      startIt += matchResult.count;
    }
    if (candidates.isEmpty()) {
      matchResult.bMoreAvailable = 0;
      candidates = null;
    } else
      matchResult.count = startIt;
    return candidates;
  }

  /**
   * Reuses the stored object for a known key code, so a second call only moves the key.
   */
  public static void setKeyPosition(int keyCode, int x, int y) {
    KeyPosition pos = keyPositions.get(keyCode);
    if (pos == null) {
      pos = new KeyPosition();
      keyPositions.put(keyCode, pos);
    }
    pos.x = x;
    pos.y = y;
  }

  public static void setKeyDistanceParams(int dxLimit, int dyLimit, int dxMax,
      int dyMax, int width, int height) {
    keyDxLimit = dxLimit;
    keyDyLimit = dyLimit;
    keyDxMax = dxMax;
    keyDyMax = dyMax;
    keyWidth = width;
    keyHeight = height;
  }

  /**
   * Values outside 0 to 4 are ignored, and the level stays as it was.
   */
  public static void setFuzzyLevel(int fl) {
    if (fl >= 0 && fl < distanceThresholds.length) {
      fuzzyLevel = fl;
    }
  }

  /**
   * Falls exponentially with the distance beyond keyDxLimit. At d = keyDxLimit the score is 66999
   * after truncation, and each extra unit of distance multiplies it by about 0.928.
   */
  private int toGaussianScore(int d) {
    return (int) ((Math.exp((d - keyDxLimit) * -0.074305914D) * 6.700049877166748D + -0.00005D) * 10000.0D);
  }

  /**
   * Percentage of the key width, so a larger distance gives a larger score. For example, 30 with
   * width 100 gives 30.
   */
  private int toLinearScore(int dist) {
    return dist * 100 / keyWidth;
  }

  // Returns pairs of (key code, percentage) for the keys the touch point may mean
  private String suggestByHypotDistance(int keyCode, int x, int y) {
    StringBuilder builder = new StringBuilder();
    int idx = keyCode - 97;
    // Anything but a lowercase letter, or a negative coordinate, falls through to the typed key at
    // 100 percent.
    if (idx >= 0 && idx < nearbyKeys.length && x >= 0 && y >= 0) {
      int candidateKeys = nearbyKeys[idx].length;
      ArrayList<Integer> foundKeys = new ArrayList<>();
      ArrayList<Integer> scores = new ArrayList<>();
      int k = 0;

      while (k < candidateKeys) {
        char candidateKey = nearbyKeys[idx][k];
        KeyPosition pos = keyPositions.get(candidateKey);

        if (pos == null) {
          ++k;
        } else {
          // Euclidean distance from the touch to the key centre, truncated to int.
          int dist = (int) Math.hypot((double) (x - pos.x), (double) (y - pos.y));
          if (dist <= Math.min(keyDxLimit, keyDyLimit)) {
            // The touch is clearly on one key: no alternatives
            foundKeys.clear();
            scores.clear();
            break;
          }
          if (dist < Math.min(keyDxMax, keyDyMax)) {
            foundKeys.add(Integer.valueOf(candidateKey));
            scores.add(toGaussianScore(dist));
          }
          ++k;
        }
      }

      int keyCount = foundKeys.size();
      if (keyCount > 0) {
        ArrayList<Integer> rankIndices = new ArrayList<>();

        // Rank candidates by score
        for (int i = 0; i < keyCount; i++) {
          int currentScore = scores.get(i).intValue();

          if (i == 0) {
            rankIndices.add(0);
          } else {
            int prevScore = scores.get(rankIndices.get(i - 1).intValue()).intValue();

            // If current score is lower than previous, append
            if (currentScore <= prevScore) {
              rankIndices.add(i);
            } else {
              // Otherwise, insert at correct sorted position
              for (int j = 0; j < i; j++) {
                int compareScore = scores.get(rankIndices.get(j).intValue()).intValue();

                if (currentScore > compareScore) {
                  rankIndices.add(j, i);
                  break;
                }
              }
            }
          }
        }

        int topCount = Math.min(keyCount, MAX_WEIGHTED_KEYS);
        int percentage;

        // Only one candidate: it takes 100 percent, even when it is not the typed key.
        if (topCount < MAX_WEIGHTED_KEYS) {
          builder.appendCodePoint((int) foundKeys.get(rankIndices.get(0).intValue()));
          builder.appendCodePoint(100);

          return builder.toString();
        }

        // Calculate total score for normalization
        int totalScore = 0;
        for (int i = 0; i < topCount; i++)
          totalScore += scores.get(rankIndices.get(i).intValue()).intValue();

        int remainingPercent = 0;
        // The first key gets its share of the two scores and the last gets the rest, so the pair
        // always sums to 100. For example, scores 60000 and 20000 give 75 and 25.
        for (int i = 0; i < topCount; i++) {
          int currentKeyIdx = rankIndices.get(i).intValue();

          if (i == topCount - 1) {
            percentage = 100 - remainingPercent;
          } else {
            percentage = scores.get(currentKeyIdx).intValue() * 100 / totalScore;
          }

          builder.appendCodePoint(foundKeys.get(currentKeyIdx).intValue());
          builder.appendCodePoint(percentage);
          remainingPercent += percentage;
        }

        return builder.toString();
      }
    }

    builder.appendCodePoint(keyCode);
    builder.appendCodePoint(100);

    return builder.toString();
  }

  /**
   * Same scheme as suggestByHypotDistance, but only for the left and right neighbours in
   * adjacentKeys and with horizontal distance alone. Scores are percentages of the key width.
   */
  private String suggestByLinearDistance(int keyCode, int x, int y) {
    StringBuilder builder = new StringBuilder();
    int idx = keyCode - 97;

    if (idx >= 0 && idx < adjacentKeys.length && x >= 0 && y >= 0) {
      int candidateKeys = adjacentKeys[idx].length;
      ArrayList<Integer> foundKeys = new ArrayList<>();
      ArrayList<Integer> scores = new ArrayList<>();
      int k = 0;

      while (k < candidateKeys) {
        char candidateKey = adjacentKeys[idx][k];
        KeyPosition pos = keyPositions.get(candidateKey);

        if (pos == null) {
          ++k;
        } else {
          int dist = Math.abs(x - pos.x);
          if (dist <= keyDxLimit) {
            foundKeys.clear();
            scores.clear();
            break;
          }
          if (dist < keyDxMax) {
            foundKeys.add(Integer.valueOf(candidateKey));
            scores.add(toLinearScore(dist));
          }
          ++k;
        }
      }

      int keyCount = foundKeys.size();
      if (keyCount > 0) {
        ArrayList<Integer> rankIndices = new ArrayList<>();

        // Rank candidates by score
        for (int i = 0; i < keyCount; i++) {
          int currentScore = scores.get(i).intValue();

          if (i == 0) {
            rankIndices.add(0);
          } else {
            int prevScore = scores.get(rankIndices.get(i - 1).intValue()).intValue();

            if (currentScore <= prevScore) {
              rankIndices.add(i);
            } else {
              for (int j = 0; j < i; j++) {
                int compareScore = scores.get(rankIndices.get(j).intValue()).intValue();

                if (currentScore > compareScore) {
                  rankIndices.add(j, i);

                  break;
                }
              }
            }
          }
        }

        int topCount = Math.min(keyCount, MAX_WEIGHTED_KEYS);
        if (topCount < MAX_WEIGHTED_KEYS) {
          builder.appendCodePoint((int) foundKeys.get(rankIndices.get(0).intValue()));
          builder.appendCodePoint(100);

          return builder.toString();
        }

        // Output top-ranked candidates with their raw score, the last one takes the rest
        int cumulative = 0;
        // The first key is written with its raw width percentage, and the last gets 100 minus
        // that. For example, scores 70 and 40 give 70 then 30.
        for (int i = 0; i < topCount; i++) {
          int currentKeyIdx = rankIndices.get(i).intValue();
          int percentage;

          if (i == topCount - 1) {
            percentage = 100 - cumulative;
          } else {
            percentage = scores.get(currentKeyIdx).intValue();
          }

          builder.appendCodePoint(foundKeys.get(currentKeyIdx).intValue());
          builder.appendCodePoint(percentage);
          cumulative += percentage;
        }

        return builder.toString();
      }
    }

    builder.appendCodePoint(keyCode);
    builder.appendCodePoint(100);

    return builder.toString();
  }

  /**
   * Uses a normalized elliptic distance, (dy / half height) squared plus (dx / half width)
   * squared. With a key of 100 by 100 and a touch 60 to the side, that is 3600 / 2500 = 1.44. At
   * level 2 this is above the 0.6 hit threshold and below the 2.0 limit, so the key becomes a
   * candidate with score sqrt(1.44) * 100 = 120.
   */
  private String suggestByEllipticDistance(int keyCode, int x, int y) {
    StringBuilder builder = new StringBuilder();
    int idx = keyCode - 'a';
    if (idx >= 0 && idx < nearbyKeys.length && x >= 0 && y >= 0) {
      int candidateKeys = nearbyKeys[idx].length;
      ArrayList<Integer> foundKeys = new ArrayList<>();
      ArrayList<Integer> scores = new ArrayList<>();
      int k = 0;

      while (k < candidateKeys) {
        char candidateKey = nearbyKeys[idx][k];
        KeyPosition pos = keyPositions.get(candidateKey);

        if (pos == null) {
          ++k;
        } else {
          float dx = x - pos.x;
          float dy = y - pos.y;
          // The squared half sizes are computed in int before the float division.
          float dist = (dy * dy) / (keyHeight * keyHeight / 4) + (dx * dx) / (keyWidth * keyWidth / 4);

          if (dist <= distanceThresholds[fuzzyLevel]) {
            foundKeys.clear();
            scores.clear();
            break;
          }
          if (dist < distanceLimits[fuzzyLevel]) {
            foundKeys.add(Integer.valueOf(candidateKey));
            scores.add((int) (Math.sqrt(dist) * 100.0));
          }

          ++k;
        }
      }

      int keyCount = foundKeys.size();
      if (keyCount > 0) {
        ArrayList<Integer> rankIndices = new ArrayList<>();

        // Rank candidates by ascending distance
        for (int i = 0; i < keyCount; ++i) {
          int currentScore = scores.get(i).intValue();

          if (i == 0) {
            rankIndices.add(0);
          } else {
            int prevScore = scores.get(rankIndices.get(i - 1).intValue()).intValue();

            if (currentScore < prevScore) {
              for (int j = 0; j < i; ++j) {
                int compareScore = scores.get(rankIndices.get(j).intValue()).intValue();

                if (currentScore < compareScore) {
                  rankIndices.add(j, i);

                  break;
                }
              }
            } else {
              rankIndices.add(i);
            }
          }
        }

        int topCount = Math.min(keyCount, MAX_WEIGHTED_KEYS);
        if (topCount < MAX_WEIGHTED_KEYS) {
          builder.appendCodePoint((int) foundKeys.get(rankIndices.get(0).intValue()));
          builder.appendCodePoint(100);
        } else {
          int totalScore = 0;

          for (int i = 0; i < topCount; ++i) {
            totalScore += scores.get(rankIndices.get(i).intValue()).intValue();
          }

          int cumulative = 0;

          // Shares are crossed over: the nearer key gets the farther key's score over the total.
          // For example, scores 80 and 120 give the nearer key 120 * 100 / 200 = 60 and the
          // farther 40.
          for (int i = 0; i < topCount; ++i) {
            int normalizedScore;

            if (i == topCount - 1) {
              normalizedScore = 100 - cumulative;
            } else {
              // The nearer key gets the share of the farther one's distance
              normalizedScore = scores.get(rankIndices.get(topCount - 1 - i).intValue()).intValue() * 100 / totalScore;
            }

            builder.appendCodePoint(foundKeys.get(rankIndices.get(i).intValue()).intValue());
            builder.appendCodePoint(normalizedScore);
            cumulative += normalizedScore;
          }
        }
      } else {
        builder.appendCodePoint(keyCode);
        builder.appendCodePoint(100);
      }
    } else {
      builder.appendCodePoint(keyCode);
      builder.appendCodePoint(100);
    }

    return builder.toString();
  }

  // Keeps sortedIndexes ordered by ascending syllable weight
  private void insertSorted(int score, int newIndex) {
    int i = syllables.size() - 1;
    if (i < 0) {
      sortedIndexes.add(newIndex);
      return;
    }
    while (i >= 0 && score < syllableWeights.get(sortedIndexes.get(i).intValue()).intValue()) {
      i--;
    }
    sortedIndexes.add(i + 1, newIndex);
  }

  /**
   * Returns the syllables from listStartIndex on as an array for native code, working on a copy so
   * the stored syllables do not change.
   */
  private String[] selectVisibleCandidates(List<String> list) {
    int listSize = list.size();
    if (listStartIndex < 0 || listStartIndex >= listSize)
      listStartIndex = 0;
    List<String> adjusted = new ArrayList<String>(list);
    // When more than 5 syllables hold two keys and sortedIndexes covers the whole list, syllables
    // are visited in ascending weight order. From the sixth visited one on, each two-key string is
    // cut to its first key plus 'd'. That is code point 100, so the cut syllable reads as one key
    // at 100 percent.
    if (longSyllableCount > MAX_PRECISE_SYLLABLES) {
      int diff = sortedIndexes.size();
      if (listSize == diff) {
        int i = 0;
        for (int iter = 0; iter < diff; ++iter) {
          int idx = sortedIndexes.get(iter).intValue();
          if (idx < listStartIndex || idx > listSize - 1) {
            continue;
          }

          if (++i > MAX_PRECISE_SYLLABLES && adjusted.get(idx).length() > SYLLABLE_CODE_LENGTH)
            adjusted.set(idx, adjusted.get(idx).substring(0, 1) + String.valueOf('d'));
        }
      }
    }

    List<String> subList = adjusted.subList(listStartIndex, listSize);
    // In no-split mode, syllables that start with an apostrophe are dropped.
    if (noSplitMode) {
      for (int i = subList.size() - 1; i >= 0; i--) {
        if (subList.get(i).charAt(0) == '\'')
          subList.remove(i);
      }
    }
    // With an empty sub-list, toArray fills this one-slot array with null and returns it.
    String[] target = new String[1];
    String[] processed = subList.toArray(target);
    subList.clear();
    return processed;
  }

  /**
   * Stores the elliptic suggestion for a touch at index, and clamps an out-of-range index to the
   * end. The weight is the gap between the two percentages: a 60/40 split gives 20, and a single
   * key gives |100 - 0| = 100. Returns the top-ranked key.
   */
  public int appendSyllable(int index, int keyCode, int x, int y) {
    String syllable = suggestByEllipticDistance(keyCode, x, y);
    int weight = 0;

    int length = syllable.length();
    char ch = length >= 2 ? syllable.charAt(1) : 0;
    char og = length >= 4 ? syllable.charAt(3) : 0;
    weight = Math.abs(ch - og);

    if (og > 0)
      ++longSyllableCount;
    if (index < 0 || index > syllables.size())
      index = syllables.size();
    syllableWeights.add(index, Integer.valueOf(weight));
    // Existing sorted entries at or after the insert point move up by one before the new index is
    // added, so every index keeps pointing at its syllable.
    for (int i = 0; i < sortedIndexes.size(); i++) {
      if (sortedIndexes.get(i).intValue() >= index)
        sortedIndexes.set(i, sortedIndexes.get(i).intValue() + 1);
    }
    insertSorted(weight, index);
    syllables.add(index, syllable);

    return syllable.charAt(0);
  }

  /**
   * A negative index clears all three lists. An index past the end does nothing.
   */
  public void removeSyllable(int index) {
    if (index < 0) {
      syllables.clear();
      syllableWeights.clear();
      sortedIndexes.clear();
      longSyllableCount = 0;
    } else {
      int size = syllables.size();
      if (index < size) {
        // Four characters or more mean a two-key suggestion, which appendSyllable counted in
        // longSyllableCount.
        if (syllables.get(index).length() >= 4)
          --longSyllableCount;
        syllables.remove(index);
        syllableWeights.remove(index);
        // This removes the entry of the removed syllable and moves every later index down by one.
        sortedIndexes.remove(Integer.valueOf(index));
        for (int i = 0; i < sortedIndexes.size(); i++) {
          if (sortedIndexes.get(i).intValue() > index)
            sortedIndexes.set(i, sortedIndexes.get(i).intValue() - 1);
        }
      }
    }
  }

  /**
   * Cuts every two-key syllable to its first key plus 'd', which is code point 100 and so means
   * one key at 100 percent. Every weight becomes 100, the same as a single-key syllable.
   */
  public void truncateSyllables() {
    for (int i = 0; i < syllables.size(); i++) {
      if (syllables.get(i).length() > 2) {
        syllables.set(i, syllables.get(i).substring(0, 1) + String.valueOf('d'));
      }
      syllableWeights.set(i, 100);
    }

    longSyllableCount = 0;
  }

  /**
   * Negative values are stored as 0.
   */
  public void setListStartIndex(int index) {
    listStartIndex = index < 0 ? 0 : index;
  }

  /**
   * Fills state with one or more native batches from offset index until maxLimit candidates are
   * collected. On the first page it may first look for a candidate that covers the whole input,
   * and returns null when nothing matched. Input of initials only can switch this call to no-split
   * mode.
   */
  private ArrayList<CharSequence> matchPinyin(String text, int index, int maxLimit) {
    Logger.verbose(TAG, "matchPinyin(): language is " + currentLanguage.toString() + text);
    int len = text.length();
    if (len == 0)
      return null;
    StringBuffer buffer = new StringBuffer();
    // A local copy lets the initials-only path turn on no-split mode for this call without
    // changing the field.
    boolean noSplitMode = this.noSplitMode;
    // Page 0 starts the running ZheGaiCi totals again, and later pages add to them.
    if (index == 0) {
      state.zheGaiCiTotal = 0;
      state.firstNonZheGaiCiLength = 0;
    }
    matchResult.count = 0;
    matchResult.totalCount = 0;
    matchResult.bMoreAvailable = 1;
    // Native code receives the ZheGaiCi total of the earlier pages.
    matchResult.nTotalZheGaiCiWordCount = state.zheGaiCiTotal;
    state.candidates.clear();
    state.candidatePinyins.clear();
    state.matchLengths.clear();
    state.candidateScores.clear();
    matchedEntries.clear();
    state.zheGaiCiCount = 0;
    String lowerText = text.toLowerCase();
    String[] syllableList = null;
    // Touch syllables are passed only with input correction on and at least one two-key syllable.
    // Otherwise native code gets null.
    if (com.brinotro.chocolateime.util2.AppSettings.isQwertyInputCorrection() && longSyllableCount > 0)
      syllableList = selectVisibleCandidates(syllables);
    partialMatchFlag = false;

    // Input made only of initials is matched without splitting
    boolean checkFullMatch;
    // Initials-only path, only on the first page of split input longer than one character with
    // danzi mode off. It needs no zh, ch or sh, no vowel or apostrophe, and no h or f while hf
    // fuzzing is on. "nh" qualifies, but with nl fuzzing on, its n sends it to the normal path.
    if (!noSplitMode && len > 1 && danziMode == 0 && index == 0
        && !zhChShPattern.matcher(lowerText).find()
        && pinyinLetterPattern.matcher(lowerText).matches()
        && (!fuzzyHf || !hfPattern.matcher(lowerText).find())) {
      if (fuzzyNl && nlPattern.matcher(lowerText).find()) {
        checkFullMatch = true;
      } else {
        partialMatchFlag = true;
        // Initials-only input longer than 20 characters gives no candidates.
        if (len > 20)
          return null;
        noSplitMode = true;
        checkFullMatch = false;
      }
    } else {
      checkFullMatch = true;
    }

    partialEntries.clear();
    partialMatchFlags.clear();

    String firstResult;
    boolean hasPartialEntries;
    if (checkFullMatch) {
      // Input that contained apostrophes skips the whole-input lookup and has no partial entries.
      firstResult = lowerText.replace("'", "");
      if (!firstResult.equals(lowerText)) {
        hasPartialEntries = false;
      } else {
        // Look for the best candidate that covers the whole input
        if (index == 0 && !noSplitMode && danziMode == 0 && firstResult.length() > 1) {
          String[] matchedWords = new String[matchCandidateCount];
          String[] matchedPinyins = new String[matchCandidateCount];
          int[] matchLengths = new int[matchCandidateCount];
          int[] matchScores = new int[matchCandidateCount];
          if (matchPinyinNative(firstResult, (short) index, matchResult, buffer, matchedWords,
              matchedPinyins, matchLengths, matchScores, true, (short) 1, syllableList)
              && matchResult.totalCount > 0) {
            int best = 0;
            for (int j = 0; j < matchResult.totalCount && best < 1; j++) {
              if (matchLengths[j] == firstResult.length()) {
                ++best;
                // An emoticon candidate's first character packs two values in its low and high
                // bytes. These go to LatinIME.buildEmoticon together with the second character.
                if (needEmoticon && isFlagBit16384(matchScores[j])) {
                  char first = matchedWords[j].charAt(0);
                  matchedWords[j] = LatinIME.buildEmoticon(first & 0xff, first >> 8 & 0xff,
                      matchedWords[j].charAt(1));
                }

                FlagWord candidate = new FlagWord();
                candidate.word = matchedWords[j];
                candidate.pinyin = matchedPinyins[j];
                candidate.score = matchScores[j];
                candidate.source = "none";
                candidate.length = len;
                partialEntries.add(candidate);
                partialMatchFlags.add(matchedWords[j]);

                if (matchedWords[j] != null && !matchedWords[j].equals(matchedPinyins[j]))
                  state.candidateMapping.put(matchedWords[j], matchedPinyins[j]);
              }
            }

            buffer.setLength(0);
            matchResult.count = 0;
            matchResult.totalCount = 0;
            matchResult.bMoreAvailable = 1;
          }
        }
        hasPartialEntries = partialMatchFlags.size() > 0;
      }
    } else {
      firstResult = null;
      hasPartialEntries = false;
    }

    // A limit of zero means 18 candidates.
    if (maxLimit == 0)
      maxLimit = 18;

    int offset = index;
    // Each pass asks native code for a batch at offset and moves offset by that batch's count.
    while (matchResult.bMoreAvailable != 0 && state.candidates.size() < maxLimit) {
      String[] matchedWords = new String[matchCandidateCount];
      String[] matchedPinyins = new String[matchCandidateCount];
      int[] matchLengths = new int[matchCandidateCount];
      int[] matchScores = new int[matchCandidateCount];
      buffer.setLength(0);
      boolean matched = matchPinyinNative(lowerText, (short) offset, matchResult, buffer,
          matchedWords, matchedPinyins, matchLengths, matchScores, noSplitMode, (short) 0,
          syllableList);
      // Runs only while digitMatchFlag is nonzero, on split input when the call failed or returned
      // the last batch. initDigitMatchFlag turns -1 into 0, so this happens at most once. If the
      // first result ended in a one-character word and the rerun yields more, the first result's
      // counts are restored and paging stops.
      if (digitMatchFlag != 0 && !noSplitMode && (!matched || matchResult.bMoreAvailable == 0)) {
        int count;
        if (matched && matchResult.totalCount > 0
            && matchedWords[matchResult.totalCount - 1].length() == 1) {
          count = matchResult.count;
        } else {
          count = 0;
        }
        int totalCount = matchResult.totalCount;
        buffer.setLength(0);
        initDigitMatchFlag(false);
        matched = matchPinyinNative(lowerText, (short) offset, matchResult, buffer, matchedWords,
            matchedPinyins, matchLengths, matchScores, noSplitMode, (short) 0, syllableList);
        if (count > 0 && (matchResult.count > count || matchResult.bMoreAvailable == 1)) {
          initDigitMatchFlag(true);
          matchResult.count = count;
          matchResult.totalCount = totalCount;
          matchResult.bMoreAvailable = 0;
        } else if (!matched) {
          initDigitMatchFlag(true);
        }
      }
      if (!matched)
        break;
      // The first pinyin is taken only once and kept until resetAfterCommit. It decides later
      // which partial entries survive.
      if (state.firstPinyin == null && matchedPinyins[0] != null) {
        state.firstPinyin = wordCodeToPinyin(matchedPinyins[0], '\0');
      }
      for (int k = 0; k < matchResult.totalCount; k++) {
        if (needEmoticon && isFlagBit16384(matchScores[k])) {
          char first = matchedWords[k].charAt(0);
          matchedWords[k] = LatinIME.buildEmoticon(first & 0xff, first >> 8 & 0xff,
              matchedWords[k].charAt(1));
        }
        // A word that the main list also returns is dropped from the partial entries, removing it
        // from both parallel lists.
        if (hasPartialEntries && partialMatchFlags.contains(matchedWords[k])) {
          partialEntries.remove(partialMatchFlags.indexOf(matchedWords[k]));
          partialMatchFlags.remove(matchedWords[k]);
        }
        state.candidates.add(matchedWords[k]);
        state.matchLengths.add(matchLengths[k]);
        if (matchedWords[k] != null && !matchedWords[k].equals(matchedPinyins[k])) {
          state.candidateMapping.put(matchedWords[k], matchedPinyins[k]);
        }
        state.candidateScores.add(matchScores[k]);
        // Counts ZheGaiCi candidates. The match length of the first other candidate is recorded
        // only until it is set, since it is reset only on page 0.
        if (isZheGaiCiFlag(matchScores[k])) {
          state.zheGaiCiCount++;
        } else if (state.firstNonZheGaiCiLength == 0) {
          state.firstNonZheGaiCiLength = matchLengths[k];
        }
        FlagWord s = new FlagWord();
        s.word = matchedWords[k];
        s.pinyin = matchedPinyins[k];
        s.score = matchScores[k];
        s.length = matchLengths[k];
        matchedEntries.add(s);
      }
      offset = matchResult.count + offset;
    }
    // With no candidates, matched is cleared so getPinyinState returns null.
    if (state.candidates.isEmpty()) {
      matchResult.bMoreAvailable = 0;
      state.matched = false;
      return null;
    }
    // On the initials-only path, apostrophes are removed from the composing buffer and it is cut
    // to the input length. For example, "n'h" for input "nh" becomes "nh".
    if (partialMatchFlag) {
      buffer.replace(0, buffer.length(),
          buffer.toString().replace("'", ""));
      if (len < buffer.length())
        buffer.delete(len, buffer.length());
    }
    // When the first pinyin equals the whole apostrophe-free input, only partial entries with the
    // cache flag set stay.
    if (index == 0 && partialEntries.size() > 0 && state.firstPinyin != null && firstResult != null
        && firstResult.equals(state.firstPinyin)) {
      for (int i = partialEntries.size() - 1; i >= 0; i--) {
        if (!isCacheFlagSet(partialEntries.get(i).score, false)) {
          partialEntries.remove(i);
          partialMatchFlags.remove(i);
        }
      }
    }
    // count becomes the offset after the last batch, which loadMoreCandidates resumes from.
    matchResult.count = offset;
    matchResult.matchLength.addAll(state.matchLengths);
    state.matched = true;
    state.matchResult = matchResult;
    state.rawBuffer = buffer;
    state.nextOffset = offset;
    state.zheGaiCiTotal += state.zheGaiCiCount;
    return new ArrayList<CharSequence>(state.candidates);
  }

  /**
   * Digit-keyboard version of matchPinyin. It also passes hint words and stores the hint words
   * native code returns, plus a per-candidate pinyin list. The first batch comes from a single
   * call, and further batches are fetched only while the page is short of maxLimit.
   */
  private ArrayList<CharSequence> matchPinyinDigit(String text, int startIndex,
      int hintIndex, int maxLimit) {
    int len = text.length();
    if (len == 0) {
      return null;
    }

    StringBuffer buffer = new StringBuffer();
    String[] words = new String[matchCandidateCount];
    String[] pinyins = new String[matchCandidateCount];
    String[] paramPinyinArray = new String[matchCandidateCount];
    int[] matchLengths = new int[matchCandidateCount];
    int[] matchScores = new int[matchCandidateCount];
    // Up to 20 hint words come back from native code, and the null slots are trimmed later.
    String[] hintWords = new String[20];
    String[] hints = null;

    // In continuous mode all committed words are passed as hints. Otherwise only the hint selected
    // by hintIndex is passed, and only if it is in range.
    if (com.brinotro.chocolateime.util2.AppSettings.isPinyinSelectSpellContinuously()) {
      if (committedWords.size() > 0)
        hints = committedWords.toArray(new String[committedWords.size()]);
    } else if (state.hintWords != null && hintIndex >= 0 && hintIndex < state.hintWords.length)
      hints = new String[] { state.hintWords[hintIndex] };

    if (maxLimit == 0)
      maxLimit = 18;

    // 匹配整个拼音
    if (startIndex == 0) {
      state.zheGaiCiTotal = 0; // 折盖词总数
      state.firstNonZheGaiCiLength = 0; // 首个非折盖词长度
    }

    matchResult.count = 0;
    matchResult.totalCount = 0;
    matchResult.bMoreAvailable = 1; // 更多结果
    matchResult.nTotalZheGaiCiWordCount = state.zheGaiCiTotal;

    partialEntries.clear();
    partialMatchFlags.clear();

    // Input with spaces skips the whole-input lookup. That lookup runs only on page 0 without
    // hints.
    String compactText = text.replace(" ", "");
    boolean hasPartialEntries;
    if (!compactText.equals(text)) {
      hasPartialEntries = false;
    } else {
      // Look for the best candidate that covers the whole input
      if (hints == null && startIndex == 0 && !noSplitMode && danziMode == 0 && compactText.length() > 1) {
        FileLogger.markJobStart("Engine matchPinyinDigitNative YZYJ[start 1] - " + text, false, false);
        boolean fullMatched = matchPinyinDigitNative(compactText, (short) startIndex, hints, matchResult, buffer,
            words, pinyins, matchLengths, matchScores, hintWords, paramPinyinArray, true, (short) 1);
        FileLogger.markJobStart("Engine matchPinyinDigitNative YZYJ[end 1] - " + text, false, false);
        if (fullMatched && matchResult.totalCount > 0) {
          int best = 0;
          FileLogger.markJobStart("Engine processing auto YZYJ [start 2] - " + text, false, false);
          for (int i = 0; i < matchResult.totalCount && best < 1; i++) {
            if (matchLengths[i] == compactText.length()) {
              best++;
              if (needEmoticon && isFlagBit16384(matchScores[i])) {
                char first = words[i].charAt(0);
                words[i] = LatinIME.buildEmoticon(first & 0xff, first >> 8 & 0xff, words[i].charAt(1));
              }
              FlagWord candidate = new FlagWord();
              candidate.word = words[i];
              candidate.pinyin = pinyins[i];
              candidate.score = matchScores[i];
              candidate.source = "none";
              candidate.length = len;
              partialEntries.add(candidate);
              partialMatchFlags.add(words[i]);
              if (words[i] != null && !words[i].equals(pinyins[i])) {
                state.candidateMapping.put(words[i], pinyins[i]);
              }
            }
          }
          // A fresh hint array keeps hints from the lookup out of the main call's hint list.
          hintWords = new String[20];
          buffer.setLength(0);
          matchResult.count = 0;
          matchResult.totalCount = 0;
          matchResult.bMoreAvailable = 1;
          FileLogger.markJobStart("Engine processing auto YZYJ [end 2] - " + text, false, false);
        }
      }
      hasPartialEntries = partialMatchFlags.size() > 0;
    }

    FileLogger.markJobStart("Engine matchPinyinDigitNative[start 3] - " + text, false, false);
    boolean ret = matchPinyinDigitNative(text, (short) startIndex, hints, matchResult,
        buffer, words, pinyins, matchLengths, matchScores, hintWords, paramPinyinArray, noSplitMode,
        (short) 0);
    FileLogger.markJobStart("Engine matchPinyinDigitNative[end 3] - " + text, false, false);
    if (digitMatchFlag != 0 && !noSplitMode && (!ret || matchResult.bMoreAvailable == 0)) {
      int count;
      if (ret && matchResult.totalCount > 0 && words[matchResult.totalCount - 1].length() == 1) {
        count = matchResult.count;
      } else {
        count = 0;
      }
      int totalCount = matchResult.totalCount;
      buffer.setLength(0);
      initDigitMatchFlag(false);
      FileLogger.markJobStart("Engine matchPinyinDigitNative[start 4] - " + text, false, false);
      ret = matchPinyinDigitNative(text, (short) startIndex, hints, matchResult, buffer, words,
          pinyins, matchLengths, matchScores, hintWords, paramPinyinArray, noSplitMode, (short) 0);
      FileLogger.markJobStart("Engine matchPinyinDigitNative[end 4] - " + text, false, false);
      if (count > 0 && (matchResult.count > count || matchResult.bMoreAvailable == 1)) {
        initDigitMatchFlag(true);
        matchResult.count = count;
        matchResult.totalCount = totalCount;
        matchResult.bMoreAvailable = 0;
      } else if (!ret) {
        initDigitMatchFlag(true);
      }
    }

    // The hint index is stored even when the call failed. isNothingPending and loadMoreCandidates
    // read it.
    state.cursorIndex = hintIndex;
    state.matched = ret;
    state.rawBuffer = buffer;
    state.matchResult = matchResult;
    // Unlike matchPinyin, the state lists are cleared after the native call, so they hold only
    // this call's candidates.
    state.candidates.clear();
    state.candidatePinyins.clear();
    state.candidateScores.clear();
    state.matchLengths.clear();
    matchedEntries.clear();
    state.zheGaiCiCount = 0;

    if (ret) {
      if (state.firstPinyin == null && pinyins[0] != null) {
        state.firstPinyin = wordCodeToPinyin(pinyins[0], '\0');
      }
      for (int i = 0; i < matchResult.totalCount; i++) {
        if (needEmoticon && isFlagBit16384(matchScores[i])) {
          char first = words[i].charAt(0);
          words[i] = LatinIME.buildEmoticon(first & 0xff, first >> 8 & 0xff, words[i].charAt(1));
        }
        if (hasPartialEntries && partialMatchFlags.contains(words[i])) {
          partialEntries.remove(partialMatchFlags.indexOf(words[i]));
          partialMatchFlags.remove(words[i]);
        }
        state.candidates.add(words[i]);
        state.candidatePinyins.add(paramPinyinArray[i]);
        state.candidateScores.add(matchScores[i]);
        state.matchLengths.add(matchLengths[i]);

        if (words[i] != null && !words[i].equals(pinyins[i])) {
          state.candidateMapping.put(words[i], pinyins[i]);
        }

        // 折盖词
        if (isZheGaiCiFlag(matchScores[i])) {
          state.zheGaiCiCount++;
        } else if (state.firstNonZheGaiCiLength == 0) {
          state.firstNonZheGaiCiLength = matchLengths[i];
        }

        // 保存匹配到的结果集
        FlagWord s = new FlagWord();
        s.word = words[i];
        s.pinyin = pinyins[i];
        s.score = matchScores[i];
        s.source = paramPinyinArray[i];
        s.length = matchLengths[i];
        matchedEntries.add(s);
      }
    }

    // Counts hint words up to the first null and copies that many. Three hints give an array of 3,
    // and a full array of 20 is kept as it is.
    int hintCount = 0;
    for (int k = 0; k < hintWords.length && hintWords[k] != null; k++) {
      hintCount++;
    }

    if (hintCount < hintWords.length) {
      state.hintWords = new String[hintCount];
      System.arraycopy(hintWords, 0, state.hintWords, 0, hintCount);
    } else {
      state.hintWords = hintWords;
    }

    int nextOffset;
    // When the first batch is short of maxLimit, more batches are fetched into separate buffer and
    // hint arrays. The composing buffer and hint words from the first batch stay as stored.
    if (ret && matchResult.bMoreAvailable != 0 && state.candidates.size() < maxLimit) {
      StringBuffer tmpBuf = new StringBuffer();
      String[] tmpHintWords = new String[20];
      nextOffset = matchResult.count + startIndex;
      while (matchResult.bMoreAvailable != 0 && state.candidates.size() < maxLimit) {
        // Native code receives the ZheGaiCi count of earlier pages plus this page so far.
        matchResult.nTotalZheGaiCiWordCount = state.zheGaiCiTotal + state.zheGaiCiCount;
        FileLogger.markJobStart("Engine matchPinyinDigitNative[start 7] - " + text, false, false);
        ret = matchPinyinDigitNative(text, (short) nextOffset, hints, matchResult, tmpBuf, words,
            pinyins, matchLengths, matchScores, tmpHintWords, paramPinyinArray, noSplitMode, (short) 0);
        FileLogger.markJobStart("Engine matchPinyinDigitNative[end 7] - " + text, false, false);

        if (!ret) {
          break;
        }

        for (int i = 0; i < matchResult.totalCount; i++) {
          if (needEmoticon && isFlagBit16384(matchScores[i])) {
            char first = words[i].charAt(0);
            words[i] = LatinIME.buildEmoticon(first & 0xff, first >> 8 & 0xff, words[i].charAt(1));
          }
          if (hasPartialEntries && partialMatchFlags.contains(words[i])) {
            partialEntries.remove(partialMatchFlags.indexOf(words[i]));
            partialMatchFlags.remove(words[i]);
          }
          state.candidates.add(words[i]);
          state.candidatePinyins.add(paramPinyinArray[i]);
          state.candidateScores.add(matchScores[i]);
          state.matchLengths.add(matchLengths[i]);
          if (words[i] != null && !words[i].equals(pinyins[i])) {
            state.candidateMapping.put(words[i], pinyins[i]);
          }
          if (isZheGaiCiFlag(matchScores[i])) {
            state.zheGaiCiCount++;
          } else if (state.firstNonZheGaiCiLength == 0) {
            state.firstNonZheGaiCiLength = matchLengths[i];
          }
          FlagWord tmpMatchObj = new FlagWord();
          tmpMatchObj.word = words[i];
          tmpMatchObj.pinyin = pinyins[i];
          tmpMatchObj.score = matchScores[i];
          tmpMatchObj.source = paramPinyinArray[i];
          tmpMatchObj.length = matchLengths[i];
          matchedEntries.add(tmpMatchObj);
        }

        nextOffset += matchResult.count;
      }

      // With extra batches, matchLength gets every length of the page. With a single batch it gets
      // only that batch's lengths.
      matchResult.count = nextOffset;
      matchResult.matchLength.addAll(state.matchLengths);
    } else if (ret) {
      nextOffset = startIndex + matchResult.count;
      for (int i = 0; i < matchResult.totalCount; i++) {
        matchResult.matchLength.add(matchLengths[i]);
      }
    } else {
      // On failure the offset is not stored, and state.nextOffset keeps its earlier value.
      nextOffset = startIndex;
    }

    FileLogger.markJobStart("Engine matchPinyinDigit[end] ---- " + text, false, false);

    if (ret) {
      // Unlike matchPinyin, this compares the input length with the first pinyin's length. Partial
      // entries without the cache flag are then dropped.
      if (startIndex == 0 && partialEntries.size() > 0 && state.firstPinyin != null && compactText != null
          && len == state.firstPinyin.length()) {
        for (int i = partialEntries.size() - 1; i >= 0; i--) {
          if (!isCacheFlagSet(partialEntries.get(i).score, false)) {
            partialEntries.remove(i);
            partialMatchFlags.remove(i);
          }
        }
      }

      state.nextOffset = nextOffset;
      state.zheGaiCiTotal += state.zheGaiCiCount;
      return new ArrayList<CharSequence>(state.candidates);
    }

    matchResult.bMoreAvailable = 0;
    return null;
  }

  /**
   * Returns null unless the last pinyin query produced candidates.
   */
  public CandidateState getPinyinState() {
    if (state.matched) {
      return state;
    }
    return null;
  }

  public List<FlagWord> getMatchedEntries() {
    return matchedEntries;
  }

  public List<FlagWord> getPartialEntries() {
    return partialEntries;
  }

  public List<FlagWord> getExtraEntries() {
    return extraEntries;
  }

  public boolean isPartialMatch() {
    return partialMatchFlag;
  }

  public void setNoSplitMode(boolean enabled) {
    noSplitMode = enabled;
  }

  /**
   * Only acts while digitMatchFlag is negative: it sets it to 0 and tells native code. Otherwise
   * nothing happens, whatever the argument.
   */
  public void initDigitMatchFlag(boolean paramBoolean) {
    if (digitMatchFlag < 0) {
      digitMatchFlag = 0;
      switchPinyinDigitMatchFlagNative(digitMatchFlag);
    }
  }

  public boolean isDigitMatchFlagOn() {
    return digitMatchFlag == 1;
  }

  /**
   * Stored here for the pinyin matchers and forwarded to native code.
   */
  public void setDanziMode(boolean flag) {
    danziMode = flag ? 1 : 0;
    switchPinyinMatchDanziModeNative(danziMode);
  }

  public static boolean isDanziMode() {
    return danziMode == 1;
  }

  /**
   * Returns null when native conversion fails. flags is passed through to native code.
   */
  public String digitToPinyin(String text, int[] flags) {
    StringBuffer buffer = new StringBuffer();
    return getDigit2PinyinNative(text, buffer, flags) ? buffer.toString() : null;
  }

  public static String wordCodeToPinyin(String code, char paramChar) {
    StringBuffer buffer = new StringBuffer();
    return wordCode2PinyinNative(code, buffer, paramChar) ? buffer.toString() : null;
  }

  public static String wordCodeToHanzi(String code) {
    StringBuffer buffer = new StringBuffer();
    return wordCode2RealHanziNative(code, buffer) ? buffer.toString() : null;
  }

  /**
   * Converts each run of characters in U+4E00..U+9FAF as one group, with spaces between the
   * syllables. A run that fails to convert is dropped. Characters from U+9FB0 up to U+EFFF become
   * a space, U+F000 is dropped, and everything else is copied. For example, a character and then
   * "a" gives its pinyin followed by "a".
   */
  public static String hanziToPinyinSpaced(String text) {
    StringBuffer resultBuf = new StringBuffer();
    StringBuffer tmp_buffer = new StringBuffer();
    int hanzi_char_num = 0;
    int i = 0;

    while (i < text.length()) {
      char c = text.charAt(i);

      if (c >= 0x4e00 && c <= 0x9faf) {
        ++hanzi_char_num;
        tmp_buffer.append(c);
      } else {
        if (hanzi_char_num > 0) {
          StringBuffer pinyinBuf = new StringBuffer();

          if (wordCode2PinyinNative(tmp_buffer.toString(), pinyinBuf, ' ')) {
            resultBuf.append(pinyinBuf);
          }

          tmp_buffer.setLength(0);
          hanzi_char_num = 0;
        }

        if (c >= 0x4e00 && c <= 0xf000) {
          if (c < 0xf000) {
            resultBuf.append(' ');
          }
        } else {
          resultBuf.append(c);
        }
      }

      ++i;
    }

    // Converts a run still open at the end of the text.
    if (hanzi_char_num > 0) {
      StringBuffer pinyinBuf = new StringBuffer();

      if (wordCode2PinyinNative(tmp_buffer.toString(), pinyinBuf, ' ')) {
        resultBuf.append(pinyinBuf);
      }

      tmp_buffer.setLength(0);
    }

    String pinyinStr = resultBuf.toString();

    return pinyinStr;
  }

  /**
   * Keeps only characters in U+4E00..U+9FAF and asks native code for apostrophe-separated pinyin.
   * If the piece count equals the character count, each character is written with its pinyin, such
   * as "字(zi) ". Otherwise the raw pinyin is returned, and an empty string when there is nothing
   * to convert or the conversion fails.
   */
  public static String hanziToPinyinAnnotated(String text) {
    String pinyinSplitted = "";
    StringBuffer pinyinBuf = new StringBuffer();
    StringBuffer pureHanziBuf = new StringBuffer();

    for (int i = 0; i < text.length(); ++i) {
      char c = text.charAt(i);

      if (c >= 0x4e00 && c <= 0x9faf) {
        pureHanziBuf.append(c);
      }
    }

    if (pureHanziBuf.length() > 0 && getPinyinOfStringNative(pureHanziBuf.toString(),
        pinyinBuf, '\'')) {
      String[] pinyinArray = pinyinBuf.toString().split("'");

      if (pureHanziBuf.length() == pinyinArray.length) {
        pinyinSplitted = "";
        for (int i = 0; i < pureHanziBuf.length(); ++i) {
          pinyinSplitted += pureHanziBuf.substring(i, i + 1);
          pinyinSplitted = pinyinSplitted + "(" + pinyinArray[i] + ") ";
        }
      } else {
        pinyinSplitted = pinyinBuf.toString();
      }
    }

    return pinyinSplitted;
  }

  /**
   * Splits the pinyin on apostrophes, one piece per syllable, and returns null when native code
   * fails.
   */
  public static String hanziPinyinToCode(String text, String pinyin) {
    StringBuffer resultBuffer = new StringBuffer();
    String[] allPinyins = pinyin.split("'");

    return hanziPinyin2CodeNative(text, allPinyins, resultBuffer)
        ? resultBuffer.toString()
        : null;
  }

  /**
   * One native call per page. It returns null on failure or an empty page, and otherwise moves
   * strokeCursor past the returned words.
   */
  private ArrayList<CharSequence> matchStroke(String text, int startIndex, int maxLimit) {
    Logger.verbose(TAG, "matchStroke(): language is " + currentLanguage.toString() + text);
    String[] words = new String[matchCandidateCount];
    int[] matchLengths = new int[matchCandidateCount];
    if (!matchStrokeNative(text, (short) startIndex,
        matchResult, words, matchLengths) || matchResult.count <= 0) {
      return null;
    }
    strokeCursor = matchResult.count + startIndex;

    return new ArrayList<CharSequence>(Arrays.asList(words).subList(0, matchResult.count));
  }

  /**
   * Fetches batches of up to 9 zhuyin candidates until maxLimit is reached or native code reports
   * no more. On success count holds the next offset and the match lengths are appended.
   */
  private ArrayList<CharSequence> matchZhuyin(String inputText, int startIndex, int maxLimit) {
    String[] words = null;
    int[] matchLengths = null;
    String text = null;
    ArrayList<CharSequence> candidates = new ArrayList<>();
    ArrayList<Integer> lengths = new ArrayList<>();
    int startIt = startIndex;
    matchResult.count = 0;
    matchResult.bMoreAvailable = 1;
    text = new String(inputText);
    while (matchResult.bMoreAvailable != 0 && candidates.size() < maxLimit) {
      words = new String[9];
      matchLengths = new int[9];
      if (!matchZhuyinNative(text, (short) startIt, matchResult, words, matchLengths)) {
        break;
      }
      for (int i = 0; i < matchResult.count; i++) {
        candidates.add(words[i]);
        lengths.add(matchLengths[i]);
      }
      startIt += matchResult.count;
    }
    if (candidates.isEmpty()) {
      matchResult.bMoreAvailable = 0;
      return null;
    }
    matchResult.count = startIt;
    matchResult.matchLength.addAll(lengths);
    return candidates;
  }

  /**
   * One native call fills words and their translations. When native code says
   * Simplified-to-Traditional translation is needed, each word maps to its translation, so
   * resolveCandidate returns the translated form.
   */
  private ArrayList<CharSequence> queryChineseAssociation(char charCode, int index) {
    Logger.verbose(TAG, "queryChineseAssociation(): char_code is " + String.valueOf(charCode));
    String[] words = new String[associationMaxCount];
    String[] transWords = new String[associationMaxCount];
    int[] lengths = new int[associationMaxCount];
    if (!chineseQueryAssociationNative(charCode, matchResult, words, transWords,
        (short) associationMaxCount, lengths)) {
      return null;
    }
    if (matchResult.totalCount <= 0) {
      return null;
    }
    if (isNeedTransSc2TcNative()) {
      for (int i = 0; i < matchResult.totalCount; i++) {
        if (words[i] != null && !words[i].equals(transWords[i])) {
          state.candidateMapping.put(words[i], transWords[i]);
        }
      }
    }
    return new ArrayList<CharSequence>(
        Arrays.asList(words).subList(0, matchResult.totalCount));
  }

  /**
   * The dirty flag is set before the native call, so a failed update still leads to a save. The
   * length goes to native code as a short.
   */
  public boolean updateContactWord(String word) {
    if (word != null && word.length() > 0) {
      userDataDirty = true;
      return updateContactEduwNative(currentLanguage.ordinal(), word,
          (short) word.length());
    }
    return false;
  }

  public boolean updateCache(String word) {
    if (word != null && word.length() > 0) {
      userDataDirty = true;
      return updateCacheNative(currentLanguage.ordinal(), word,
          (short) word.length());
    }
    return false;
  }

  public boolean hasCache(String word) {
    if (word != null && word.length() > 0) {
      return findCacheNative(currentLanguage.ordinal(), word,
          (short) word.length());
    }
    return false;
  }

  public boolean removeCache(String word) {
    if (word != null && word.length() > 0) {
      userDataDirty = true;
      return removeCacheNative(currentLanguage.ordinal(), word,
          (short) word.length());
    }
    return false;
  }

  /**
   * Also marks a pending reset, so the next switch to Simplified Chinese refills the cache.
   */
  public boolean clearUserData(boolean paramBoolean) {
    pendingUserReset = true;
    userDataDirty = true;
    return clearUserDataNative(paramBoolean);
  }

  public void setPendingUserReset(boolean pending) {
    pendingUserReset = pending;
  }

  public void setForceLoadContacts(boolean force) {
    forceLoadContacts = force;
  }

  /**
   * Replaces the contact words with the names of the list, which may be null or empty. Like the
   * contact loader, it keeps only names of 1 to 8 characters in U+4E00..U+9FAF.
   */
  public void setNewContacts(List<ProfileEntry> contacts) {
    // Old contact words are cleared even when the new list is null.
    clearContactData();
    if (contacts != null) {
      for (ProfileEntry contact : contacts) {
        String name = contact.getName();
        if (name != null && name.length() <= 8 && name.matches("[\\u4e00-\\u9faf]+"))
          updateContactWord(name);
      }
    }
  }

  /**
   * Consumes the pending flag even when the language is not Simplified Chinese, in which case
   * nothing is reloaded.
   */
  private void reloadPendingCache() {
    if (pendingUserReset) {
      pendingUserReset = false;
      if (currentLanguage == CsLang.CS_LANG_CHS) {
        ArrayList<String> list = ChineseSpokenParser.getVowelVariants();
        if (list != null) {
          for (int i = 0; i < list.size(); i++)
            updateCache(list.get(i));
        }
      }
    }
  }

  /**
   * Loads contacts when forced or when the stored setting, default true, allows it. It is skipped
   * while the loader is busy.
   */
  private void autoLoadContacts() {
    if ((forceLoadContacts || com.brinotro.chocolateime.util2.AppSettings.getBoolean(
        "only_first_auto_load_contacts_data", true))
        && !ContactLoader.getInstance().isBusy()) {
      ContactLoader.getInstance().startSearch(new ContactsInitTask(this));
    }
  }

  // The version is stored at the head of the user data file as UTF-16 characters
  public String readUserDataVersion(Context context) {
    // Reads at most the first 16 bytes in pairs and stops at a pair of zero bytes. Each nonzero
    // byte becomes one char, so bytes 'V', 0, '1', 0 give "V1". Returns an empty string when the
    // file is missing or cannot be read.
    String str1 = "";
    try {
      String str2 = context.getFilesDir().toString();
      if (new File(str2 + File.separator + USER_DATA_FILE).exists()) {
        FileInputStream in = context.openFileInput(USER_DATA_FILE);

        if (in != null) {
          int available = Math.min(in.available(), 16);
          if (available > 0) {
            byte[] buf = new byte[available];
            in.read(buf, 0, available);
            str1 = "";

            int i = 0;
            while (i < available) {
              byte b1 = buf[i++];
              byte b2 = buf[i++];

              if (b1 == 0 && b2 == 0)
                break;
              if (b1 != 0)
                str1 = str1 + String.valueOf((char) b1);
              if (b2 != 0)
                str1 = str1 + String.valueOf((char) b2);
            }
          }
          in.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return str1;
  }

  public String getEngineVersion() {
    return "V1.4";
  }

  /**
   * A missing file reads as an empty version, which never equals the engine version, so it counts
   * as outdated.
   */
  public boolean isUserDataOutdated(Context context) {
    String fileVersion = readUserDataVersion(context);
    String engineVersion = getEngineVersion();
    return fileVersion == null || engineVersion == null || !fileVersion.equalsIgnoreCase(engineVersion);
  }

  /**
   * Returns true only when the file's bytes reach native code. A missing or unreadable file clears
   * user data, and a missing, empty or unreadable file marks a pending reset. The size comes from
   * available().
   */
  public boolean loadUserData(Context context) {
    boolean loaded = false;
    try {
      String s = context.getFilesDir().toString();
      if (!new File(s + File.separator + USER_DATA_FILE).exists()) {
        clearUserData(true);
        pendingUserReset = true;
      } else {
        FileInputStream in = context.openFileInput(USER_DATA_FILE);
        if (in != null) {
          int i = in.available();
          if (i > 0) {
            byte abyte0[] = new byte[i];
            in.read(abyte0);
            setUserDataNative(abyte0);
            loaded = true;
          } else {
            pendingUserReset = true;
          }
          in.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      clearUserData(true);
      pendingUserReset = true;
    }
    return loaded;
  }

  /**
   * Writes only when something changed. The flag is cleared once the file was opened and closed
   * without an exception, even if native code returned no data. Any exception leaves it set, so a
   * later call tries again.
   */
  public boolean saveUserData(Context context) {
    boolean bool = false;
    if (userDataDirty) {
      try {
        FileOutputStream fileOutputStream = context.openFileOutput(USER_DATA_FILE, Context.MODE_PRIVATE);

        if (fileOutputStream != null) {
          try {
            byte[] arrayOfByte = getUserDataNative();
            if (arrayOfByte != null) {
              fileOutputStream.write(arrayOfByte);
              bool = true;
            } else {
              bool = false;
            }
          } finally {
            fileOutputStream.close();
          }
        }
        userDataDirty = false;
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return bool;
  }

  /**
   * Same pattern as loadUserData for contacts: a missing or empty file, or an error, forces a
   * contact load on the next switch to Simplified Chinese.
   */
  public boolean loadContactData(Context context) {
    boolean loaded = false;
    try {
      String s = context.getFilesDir().toString();
      if (!new File(s + File.separator + CONTACT_DATA_FILE).exists()) {
        clearContactData();
        setForceLoadContacts(true);
      } else {
        FileInputStream in = context.openFileInput(CONTACT_DATA_FILE);
        if (in != null) {
          int i = in.available();
          if (i > 0) {
            byte abyte0[] = new byte[i];
            in.read(abyte0);
            setContactDataNative(abyte0);
            loaded = true;
          } else {
            setForceLoadContacts(true);
          }
          in.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
      clearContactData();
      setForceLoadContacts(true);
    }
    return loaded;
  }

  /**
   * Unlike saveUserData, this writes whether or not anything changed. It returns true only when
   * native code returned data.
   */
  public boolean saveContactData(Context context) {
    boolean flag = false;
    try {
      FileOutputStream out = context.openFileOutput(CONTACT_DATA_FILE, Context.MODE_PRIVATE);
      if (out != null) {
        try {
          byte abyte0[] = getContactDataNative();
          if (abyte0 != null) {
            out.write(abyte0);
            flag = true;
          }
        } finally {
          out.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return flag;
  }

  /**
   * Marks user data dirty, so the next saveUserData writes.
   */
  public boolean clearContactData() {
    userDataDirty = true;
    return clearContactDataNative();
  }

  public boolean updateSceneWord(String s) {
    if (s != null && s.length() > 0) {
      userDataDirty = true;
      return updateSceneWordNative(currentLanguage.ordinal(), s,
          (short) s.length());
    }
    return false;
  }

  public boolean removeSceneWord(String s) {
    if (s != null && s.length() > 0) {
      userDataDirty = true;
      return removeSceneWordNative(currentLanguage.ordinal(), s,
          (short) s.length());
    }
    return false;
  }

  public boolean clearSceneWordData() {
    userDataDirty = true;
    return clearSceneWordDataNative();
  }

  /**
   * A missing or empty file is skipped without any change and returns false.
   */
  public boolean loadUpdateWords(Context context) {
    boolean loaded = false;
    try {
      String dataDirPath = context.getFilesDir().toString();
      if (new File(dataDirPath + File.separator + UPDATE_WORDS_FILE).exists()) {
        FileInputStream in = context.openFileInput(UPDATE_WORDS_FILE);
        if (in != null) {
          int size = in.available();
          if (size > 0) {
            byte[] buf = new byte[size];
            in.read(buf);
            setUpdateWordsNative(buf);
            loaded = true;
          }
          in.close();
        }
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return loaded;
  }

  /**
   * Only the pinyin GBK path is given, and the other two are passed as null.
   */
  public static boolean setPyGbkDataPath() {
    return setDictAndLdbDataPathNative(null,
        ChocolateIME.appContext.getFilesDir().toString() + File.separator
            + PY_GBK_FILE,
        null);
  }

  public ArrayList<CharSequence> getSuggestionsByPinyinTone(String pinyin, int paramInt1,
      int tone, int count, int[] counts) {
    return queryPinyinTone(pinyin, paramInt1, tone, count, 0, counts);
  }

  public ArrayList<CharSequence> getSuggestionsByPinyinToneMode1(String pinyin, int paramInt1,
      int tone, int count, int[] counts) {
    return queryPinyinTone(pinyin, paramInt1, tone, count, 1, counts);
  }

  /**
   * Tone must be 1 to 5. Native code returns three counts. With counts {10, 3, 2}, the caller's
   * array becomes {10, 5, 3, 2}: the total, the rest, and the two parts. Mode 0 returns the first
   * 10 results and mode 1 the first 3. Modes outside 0 to 2 return null.
   */
  private ArrayList<CharSequence> queryPinyinTone(String pinyin, int paramInt1,
      int tone, int count, int mode, int[] counts) {
    Logger.verbose(TAG, "getSuggestionsByPinyinTone(): pinyin is " + pinyin
        + ", Tone is " + tone);
    if (pinyin == null || tone < 1 || tone > 5) {
      return null;
    }
    int i;
    if (count <= 0) {
      if (mode == 1 || mode == 3) {
        i = MAX_COUNT_LIMITED;
      } else {
        i = MAX_COUNT_DEFAULT;
      }
    } else {
      i = count;
    }
    String[] arrayOfString = new String[i];
    int[] arrayOfInt = new int[3];
    if (getSuggestionsByPinyinToneNative(pinyin.toLowerCase(), (short) paramInt1,
        (short) tone, arrayOfString, (short) i, arrayOfInt, false)) {
      if (mode >= 0 && mode <= 2) {
        if (counts != null && counts.length >= 4) {
          counts[0] = arrayOfInt[0];
          counts[1] = arrayOfInt[0] - arrayOfInt[1] - arrayOfInt[2];
          counts[2] = arrayOfInt[1];
          counts[3] = arrayOfInt[2];
        }
        if (arrayOfInt[mode] > 0) {
          return new ArrayList<CharSequence>(Arrays.asList(arrayOfString).subList(0,
              arrayOfInt[mode]));
        }
      }
    }
    return null;
  }

  /**
   * Returns all five slots on success, and slots native code did not fill stay null.
   */
  public ArrayList<CharSequence> getToneInfo(String pinyin, int paramInt,
      int[] paramArrayOfint) {
    String[] arrayOfString = new String[5];
    if (getToneInfoByPinyinNative(pinyin.toLowerCase(), (short) paramInt,
        arrayOfString, paramArrayOfint, false)) {
      return new ArrayList<CharSequence>(Arrays.asList(arrayOfString));
    }
    return null;
  }

  /**
   * The array is sized by native code on every call, but the index map is built only on the first
   * call.
   */
  public String[] getPinyinTable() {
    String[] arrayOfString = new String[getPinyinTotalCountNative()];
    getPinyinTableNative(arrayOfString);
    if (pinyinIndexMap == null) {
      pinyinIndexMap = new HashMap<String, Integer>();
      for (int i = 0; i < arrayOfString.length; i++)
        pinyinIndexMap
            .put(arrayOfString[i], Integer.valueOf(i));
    }
    return arrayOfString;
  }

  /**
   * Builds the table on first use. The lookup is lowercase, and -1 means the pinyin is not in the
   * table.
   */
  public int getPinyinIndex(String pinyin) {
    if (pinyinIndexMap == null)
      getPinyinTable();
    Integer local = pinyinIndexMap.get(pinyin
        .toLowerCase().toLowerCase());
    if (local != null)
      return local.intValue();
    return -1;
  }

  /**
   * Native code is called without a result array and writes two ints. The first is returned, and
   * the second goes into the caller's array when one is given. A negative native result gives -1.
   */
  public int getCommonHeadSuggestionIndex(String pinyin, int paramInt,
      int[] paramArrayOfint) {
    int[] arrayOfInt = new int[2];
    int i;
    if (getCommonHeadSuggestionByPinyinNative(pinyin,
        (short) paramInt, null, arrayOfInt) >= 0) {
      if (paramArrayOfint != null)
        paramArrayOfint[0] = arrayOfInt[1];
      i = arrayOfInt[0];
    } else {
      i = -1;
    }
    return i;
  }

  public ArrayList<CharSequence> getCommonHeadSuggestions(String pinyin,
      int paramInt1, int count) {
    String[] arrayOfString = new String[count];
    int i = getCommonHeadSuggestionByPinyinNative(pinyin,
        (short) paramInt1, arrayOfString, null);
    // The returned list always has count entries, and slots the native call did not fill stay
    // null.
    if (i > 0) {
      return new ArrayList<CharSequence>(Arrays.asList(arrayOfString));
    }
    return null;
  }

  /**
   * Rebuilds both maps from the asset file on every call. For a line "H,abc,X", the character with
   * hex code H maps to "Xabc" and "Xabc" maps back. Without the third field, the character itself
   * prefixes the spelling and nothing goes into the decode map. A line with bad hex ends loading,
   * and the entries read so far stay.
   */
  public static void loadCloudEncodeData(Context context) {
    if (cloudEncodeMap == null) {
      cloudEncodeMap = new HashMap<String, String>();
    }

    if (cloudDecodeMap == null) {
      cloudDecodeMap = new HashMap<String, String>();
    }

    cloudEncodeMap.clear();
    cloudDecodeMap.clear();

    try {
      InputStream paramInputStream = context.getAssets().open("cloudEncode" +
          File.separator + "CloudEncodeData.txt");
      BufferedReader in = new BufferedReader(new InputStreamReader(paramInputStream, "utf-8"));

      String line;
      // Each line: hex code point, spelling[, code]
      try {
      while ((line = in.readLine()) != null) {
        String[] list = line.split(",");
        if (list.length >= 2) {
          String heapval = String.valueOf((char) Integer.parseInt(list[0], 16));
          String temp = heapval;
          if (list.length > 2) {
            temp = list[2];
          }
          cloudEncodeMap.put(heapval, temp + list[1]);
          if (list.length > 2) {
            cloudDecodeMap.put(temp + list[1], heapval);
          }
        }
      }
      } finally {
        in.close();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Fails only when the maps are not loaded. A character above 255 with a mapping of two or more
   * characters adds the first one to code and the rest to spelling. Any other character is copied
   * into code. For example, two mapped characters with values "Xabc" and "Ydef" give code "XY" and
   * spelling "abc'def".
   */
  public static boolean encodeCloudWord(CloudWord word) {
    boolean bool = false;
    if (cloudEncodeMap != null) {
      String text = word.text;
      String spelling = "";
      String key = "";

      for (int i = 0; i < text.length(); i++) {
        char c = text.charAt(i);

        String val = null;
        if (c > 255) {
          val = cloudEncodeMap.get(String.valueOf(c));
        }

        if (val == null || val.length() < 2) {
          key += c;
        } else {
          key += val.charAt(0);
          if (i > 0) {
            spelling += "'";
          }
          spelling += val.substring(1);
        }
      }
      word.spelling = spelling;
      word.code = key;

      bool = true;
    }

    return bool;
  }

  /**
   * Without loaded maps the code is taken as the text. Otherwise the spelling must split into
   * exactly one piece per code character. Each code character plus its piece is looked up, so "XY"
   * with "abc'def" looks up "Xabc" and "Ydef", and a missing entry keeps the code character.
   */
  public static boolean decodeCloudWord(CloudWord word) {
    boolean bool = false;
    if (cloudDecodeMap == null) {
      word.text = word.code;
      return true;
    }
    String code = word.code;
    String spelling = word.spelling;
    int len = code.length();

    String[] spellings = spelling.split("'");

    if (spellings.length != len) {
      return bool;
    }

    String txt = "";

    for (int i = 0; i < len; i++) {
      String tmp = cloudDecodeMap.get("" + code.charAt(i) + spellings[i]);

      if (tmp == null) {
        txt += code.charAt(i);
      } else {
        txt += tmp;
      }
    }
    word.text = txt;
    bool = true;
    return bool;
  }

  /**
   * With the strict argument, the cache mask must be present and none of the name, update, system
   * or context masks may be.
   */
  public static boolean isCacheFlagSet(int score, boolean paramBoolean) {
    boolean bool = false;
    if (paramBoolean) {
      if (isCacheFlagSet(score, false)) {
        if (!isEudwNameFlag(score)) {
          if (!isUpdateFlag(score)) {
            if (!isSysFlag(score)) {
              if (!isContextFlag(score)) {
                bool = true;
              }
            }
          }
        }
      }
    } else {
      if ((score & candidateFlags.flagMaskCache) == candidateFlags.flagMaskCache)
        bool = true;
    }

    return bool;
  }

  public static boolean isEudwNameFlag(int score) {
    return (score & candidateFlags.flagMaskEudwName) == candidateFlags.flagMaskEudwName;
  }

  public static boolean isContextFlag(int score) {
    return isContextFlagSet(score, false);
  }

  /**
   * With the argument true, bit 0 is tested directly instead of the native context mask.
   */
  public static boolean isContextFlagSet(int score, boolean paramBoolean) {
    boolean bool = false;
    if (paramBoolean) {
      score &= 1;

      if (score == 1) {
        bool = true;
      }

    } else {
      score &= candidateFlags.flagMaskContext;
      if (score == candidateFlags.flagMaskContext)
        bool = true;
    }

    return bool;
  }

  public static boolean isUpdateFlag(int score) {
    return (score & candidateFlags.flagMaskUpdate) == candidateFlags.flagMaskUpdate;
  }

  public static boolean isSysFlag(int score) {
    return (score & candidateFlags.flagMaskSys) == candidateFlags.flagMaskSys;
  }

  public static boolean isZheGaiCiFlag(int score) {
    return (score & candidateFlags.flagMaskZheGaiCi) == candidateFlags.flagMaskZheGaiCi;
  }

  public static boolean isNGramFlag(int score) {
    return isNGramFlagSet(score, false);
  }

  /**
   * With the argument true, BIT_16 is tested directly instead of the native n-gram mask.
   */
  public static boolean isNGramFlagSet(int score, boolean paramBoolean) {
    boolean bool = false;
    if (paramBoolean) {
      score &= BIT_16;

      if (score == BIT_16) {
        bool = true;
      }

    } else {
      score &= candidateFlags.flagMaskNGram;
      if (score == candidateFlags.flagMaskNGram)
        bool = true;
    }

    return bool;
  }

  public static boolean isEnglishFlag(int score) {
    return (score & candidateFlags.flagMaskEnglish) == candidateFlags.flagMaskEnglish;
  }

  public static boolean isFlagBit2(int score) {
    return (score & BIT_2) == BIT_2;
  }

  public static boolean isFlagBit4(int score) {
    return (score & BIT_4) == BIT_4;
  }

  /**
   * These four tests work on the absolute value, so a negative score is tested by its magnitude:
   * -16384 counts as having bit 16384.
   */
  public static boolean isFlagBit32768(int score) {
    return (Math.abs(score) & MASK_32768) == MASK_32768;
  }

  public static boolean isFlagBit16384(int score) {
    return (Math.abs(score) & MASK_16384) == MASK_16384;
  }

  public static boolean isFlagBit8192(int score) {
    return (Math.abs(score) & MASK_8192) == MASK_8192;
  }

  public static boolean isFlagBit4096(int score) {
    return (Math.abs(score) & MASK_4096) == MASK_4096;
  }

  /**
   * The GIF flag is only kept in Java, while the other three also go to native code.
   */
  public static void setSuggestionFlags(boolean emoji, boolean emoticon,
      boolean symbol, boolean gifAssociation) {
    needEmoji = emoji;
    needEmoticon = emoticon;
    needSymbol = symbol;
    needGifAssociation = gifAssociation;
    setNeedEmojiAssociationNative(needEmoji);
    setNeedEmoticonAssociationNative(needEmoticon);
    setNeedSymbolAssociationNative(needSymbol);
  }

  /**
   * Native code gets all fuzzy bits. Java keeps only the nl bit (16) and the hf bit (8) for the
   * initials-only test in matchPinyin.
   */
  public static void setPinyinFuzzyFlag(int flags) {
    setPinyinFuzzyFlagNative(flags);
    fuzzyNl = (flags & BIT_16) != 0;
    fuzzyHf = (flags & BIT_8) != 0;
  }

  private static void logCallbackFromJNI(String s) {
    Logger.verbose(TAG, "callbackFromJNI(): " + s);
  }

  /**
   * Returns 1 when LatinIME.findGifWord finds the text and 0 otherwise.
   */
  private static int cbCheckGifAssocationFromJNI(String s) {
    FileLogger.markJobStart("Engine cbCheckGifAssocationFromJNI[start] ---- "
        + s, false, false);
    int ret = LatinIME.findGifWord(s) != null ? 1 : 0;
    FileLogger.markJobStart("Engine cbCheckGifAssocationFromJNI[end] ---- "
        + s, false, false);
    return ret;
  }

  public static int getProcessorCount() {
    return getProcessorsNumNative();
  }

  /**
   * Static natives lock on the Engine class and instance natives lock on the instance, so one of
   * each can run at the same time.
   */
  public static synchronized native int getAssociationSuggestionMaxCountNative();

  public static synchronized native int getCurrentLDBIdNative();

  public static synchronized native boolean getDigit2PinyinNative(String paramString,
      StringBuffer paramStringBuffer, int[] paramArrayOfint);

  public static synchronized native void getPinyinCandidateFlagsMaskNative(
      PinyinCandidateFlags paramPinyinCandidateFlags);

  public static synchronized native int getPinyinMatchedSuggestionCountOnceNative();

  public static synchronized native boolean getPinyinOfStringNative(String paramString,
      StringBuffer paramStringBuffer, char paramChar);

  public static synchronized native int getProcessorsNumNative();

  public static synchronized native boolean hanziPinyin2CodeNative(String paramString,
      String[] paramArrayOfString, StringBuffer paramStringBuffer);

  public static synchronized native String indicQueryMultitapNative(int paramInt, char paramChar1,
      char paramChar2);

  public static synchronized native boolean isEnableGifAssociationNative();

  public static synchronized native boolean isNeedEmojiAssociationNative();

  public static synchronized native boolean isNeedEmoticonAssociationNative();

  public static synchronized native boolean isNeedSymbolAssociationNative();

  public static synchronized native boolean isNeedTransSc2TcNative();

  public static synchronized native boolean isStrokeModeNative();

  public static synchronized native boolean isUrlModeNative();

  public static synchronized native void pinyinClearHistoryForCorrectionNative();

  public static synchronized native void setChoosePinyinModeNative(boolean paramBoolean);

  public static synchronized native boolean setDictAndLdbDataPathNative(String paramString1,
      String paramString2, String paramString3);

  public static synchronized native void setEnableGifAssociationNative(boolean paramBoolean);

  public static synchronized native void setEnableOutputLogsNative(boolean paramBoolean);

  public static synchronized native boolean setInputMethodNative(int paramInt);

  public static synchronized native void setNeedEmojiAssociationNative(boolean paramBoolean);

  public static synchronized native void setNeedEmoticonAssociationNative(boolean paramBoolean);

  public static synchronized native void setNeedSymbolAssociationNative(boolean paramBoolean);

  public static synchronized native void setNeedTransSc2TcNative(boolean paramBoolean);

  public static synchronized native void setPinyinFuzzyFlagNative(int paramInt);

  public static synchronized native void setStrokeModeNative(boolean paramBoolean);

  public static synchronized native void setUrlModeNative(boolean paramBoolean);

  public static synchronized native void switchPinyinDigitMatchFlagNative(int paramInt);

  public static synchronized native void switchPinyinMatchDanziModeNative(int paramInt);

  public static synchronized native void transSc2TcNative(String[] paramArrayOfString1,
      String[] paramArrayOfString2);

  public static synchronized native boolean wordCode2PinyinNative(String paramString,
      StringBuffer paramStringBuffer, char paramChar);

  public static synchronized native boolean wordCode2RealHanziNative(String paramString,
      StringBuffer paramStringBuffer);

  public synchronized native boolean UrlMatchNative(String paramString1, String paramString2,
      short paramShort1, short paramShort2, MatchResult paramMatchResult, String[] paramArrayOfString,
      int[] paramArrayOfint);

  public synchronized native boolean chineseQueryAssociationNative(char paramChar,
      MatchResult paramMatchResult, String[] paramArrayOfString1, String[] paramArrayOfString2,
      short paramShort, int[] paramArrayOfint);

  public synchronized native boolean clearContactDataNative();

  public synchronized native boolean clearSceneWordDataNative();

  public synchronized native boolean clearUserDataNative(boolean paramBoolean);

  public synchronized native boolean findCacheNative(int paramInt, String paramString, short paramShort);

  public synchronized native int getCommonHeadSuggestionByPinyinNative(String paramString,
      short paramShort, String[] paramArrayOfString, int[] paramArrayOfint);

  public synchronized native byte[] getContactDataNative();

  public synchronized native int getPinyinTableNative(String[] paramArrayOfString);

  public synchronized native int getPinyinTotalCountNative();

  public synchronized native byte[] getSceneWordDataNative();

  public synchronized native boolean getSuggestionsByPinyinToneNative(String paramString,
      short paramShort1, short paramShort2, String[] paramArrayOfString, short paramShort3,
      int[] paramArrayOfint, boolean paramBoolean);

  public synchronized native boolean getToneInfoByPinyinNative(String paramString, short paramShort,
      String[] paramArrayOfString, int[] paramArrayOfint, boolean paramBoolean);

  public synchronized native byte[] getUserDataNative();

  public synchronized native String[] initNative(String paramString);

  public synchronized native boolean latinMatchNative(String paramString1, String paramString2,
      short paramShort1, short paramShort2, MatchResult paramMatchResult,
      String[] paramArrayOfString, int[] paramArrayOfint);

  public synchronized native boolean latinQueryAssociationNative(String paramString, short paramShort1,
      short paramShort2, MatchResult paramMatchResult, String[] paramArrayOfString);

  public synchronized native boolean matchPinyinDigitNative(String paramString, short paramShort1,
      String[] paramArrayOfString1, MatchResult paramMatchResult, StringBuffer paramStringBuffer,
      String[] paramArrayOfString2, String[] paramArrayOfString3, int[] paramArrayOfint1,
      int[] paramArrayOfint2, String[] paramArrayOfString4, String[] paramArrayOfString5,
      boolean paramBoolean, short paramShort2);

  public synchronized native boolean matchPinyinNative(String paramString, short paramShort1,
      MatchResult paramMatchResult, StringBuffer paramStringBuffer,
      String[] paramArrayOfString1, String[] paramArrayOfString2, int[] paramArrayOfint1,
      int[] paramArrayOfint2, boolean paramBoolean, short paramShort2, String[] paramArrayOfString3);

  public synchronized native boolean matchStrokeNative(String paramString, short paramShort,
      MatchResult paramMatchResult, String[] paramArrayOfString, int[] paramArrayOfint);

  public synchronized native boolean matchZhuyinNative(String paramString, short paramShort,
      MatchResult paramMatchResult, String[] paramArrayOfString, int[] paramArrayOfint);

  public synchronized native boolean removeCacheNative(int paramInt, String paramString, short paramShort);

  public synchronized native boolean removeSceneWordNative(int paramInt, String paramString, short paramShort);

  public synchronized native void setContactDataNative(byte[] paramArrayOfbyte);

  public synchronized native void setSceneWordDataNative(byte[] paramArrayOfbyte);

  public synchronized native void setUpdateWordsNative(byte[] paramArrayOfbyte);

  public synchronized native void setUserDataNative(byte[] paramArrayOfbyte);

  public synchronized native boolean updateCacheNative(int paramInt, String paramString, short paramShort);

  public synchronized native boolean updateContactEduwNative(int paramInt, String paramString,
      short paramShort);

  public synchronized native boolean updateSceneWordNative(int paramInt, String paramString, short paramShort);

  /**
   * Holder passed to encodeCloudWord and decodeCloudWord, which read one field and write the
   * others.
   */
  public static class CloudWord {
    public String text;
    public String code;
    public String spelling;
  }

  static class CandidateState {
    /**
     * Hint index of the last digit pinyin query. 0xFFFF means no hint.
     */
    int cursorIndex;
    /**
     * Offset where the next digit pinyin page starts, and where mode 1 paging resumes.
     */
    int nextOffset;
    StringBuffer rawBuffer;
    MatchResult matchResult;
    /**
     * Hint words of the last digit pinyin query, trimmed to the non-null ones.
     */
    String[] hintWords;
    boolean matched;
    /**
     * Created by initialize. The query and mapping methods use it without a null check, so they
     * depend on initialize running first.
     */
    Map<String, String> candidateMapping;
    /**
     * zheGaiCiCount covers the current call only. zheGaiCiTotal adds up the pages since the last
     * page 0.
     */
    int zheGaiCiCount;
    int firstNonZheGaiCiLength;
    int zheGaiCiTotal;
    String firstPinyin;
    ArrayList<String> candidates = new ArrayList<>();
    ArrayList<String> candidatePinyins = new ArrayList<>();
    ArrayList<Integer> matchLengths = new ArrayList<>();
    ArrayList<Integer> candidateScores = new ArrayList<>();
  }

  /**
   * Fields written by native code as well as by the Java matchers. count means the size of a batch
   * right after a native call, and the next offset after a Java matcher loop.
   */
  class MatchResult {
    int bMoreAvailable;
    int count;
    int nTotalZheGaiCiWordCount;
    int totalCount;
    ArrayList<Integer> matchLength = new ArrayList<>();
  }

  /**
   * Filled by getPinyinCandidateFlagsMaskNative and used by the mask-based flag tests.
   */
  public static class PinyinCandidateFlags {
    public int flagMaskCache;
    public int flagMaskContext;
    public int flagMaskEnglish;
    public int flagMaskEudwName;
    public int flagMaskNGram;
    public int flagMaskSys;
    public int flagMaskUpdate;
    public int flagMaskZheGaiCi;
  }

  /**
   * The matchers set word, pinyin, score, source and length. For whole-input entries the source is
   * "none", and for digit pinyin it is the per-candidate pinyin.
   */
  public static class FlagWord {
    public String word;
    public String pinyin;
    public String hint;
    public int score;
    public int frequency;
    public String label;
    public float weight;
    public float confidence;
    public String source;
    public int length;
    public String note;
  }

  /**
   * setKeyPosition sets only x and y.
   */
  public static class KeyPosition {
    public int x;
    public int y;
    public int radius;
  }

}
