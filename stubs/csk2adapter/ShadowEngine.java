/*
 * Answers Engine's native methods under Robolectric by forwarding them to one static Csk2Adapter,
 * so all Engine instances share that adapter along with the static language and traditional-output
 * switch. engine.traditional is recomputed only in setInputMethodNative and
 * setNeedTransSc2TcNative. The match calls get a whole list from the adapter and copy one page,
 * starting at offset, into the caller's arrays. The page is sized by the words array, and count,
 * totalCount and bMoreAvailable are written into MatchResult by reflection. The tone, zhuyin, URL,
 * multitap and emoji, emoticon, symbol and GIF association calls return fixed false, null or -1,
 * or ignore their argument.
 */
package csk2adapter;

import com.brinotro.chocolateime.CsLang;

import org.robolectric.annotation.ClassName;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.List;

/**
 * Stand-in for the proprietary native library csk2adapter, which Engine loads and which can't be
 * had: a Robolectric shadow that answers Engine's native methods (robolectric.properties names
 * it, and instruments Engine, which also makes its System.loadLibrary a no-op). The work is done
 * by Csk2Adapter on served data. The calls no job of this engine has data for (tones,
 * head characters, zhuyin, URL mode, Indic multitap, GIF and emoji association) answer as an
 * engine without that data would.
 */
@Implements(className = "com.brinotro.chocolateime.Engine")
public class ShadowEngine {
  private static final String MATCH_RESULT = "com.brinotro.chocolateime.Engine$MatchResult";
  private static final Csk2Adapter engine = new Csk2Adapter();
  private static CsLang language = CsLang.CS_LANG_MAX;
  private static boolean traditionalOutput;

  /** Chinese words are kept under simplified Chinese, whichever Chinese is typed. */
  private static int wordLanguage(int lang) {
    return lang == CsLang.CS_LANG_CHT.ordinal() ? CsLang.CS_LANG_CHS.ordinal() : lang;
  }

  private static int chinese() {
    return CsLang.CS_LANG_CHS.ordinal();
  }

  private static void updateTraditional() {
    engine.traditional = traditionalOutput || language == CsLang.CS_LANG_CHT;
  }

  /**
   * Sets an int field of one of Engine's objects by name, as the native library does through JNI;
   * this class is built without Engine, which it stands beside rather than depends on.
   */
  private static void setInt(Object target, String field, int value) {
    try {
      Field f = target.getClass().getDeclaredField(field);
      f.setAccessible(true);
      f.setInt(target, value);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * One page of a result list from offset: count and totalCount are the page's size, and
   * bMoreAvailable tells whether entries follow it.
   */
  private static int page(int total, int offset, int room, @ClassName(MATCH_RESULT) Object mr) {
    int n = Math.max(0, Math.min(room, total - offset));
    setInt(mr, "count", n);
    setInt(mr, "totalCount", n);
    setInt(mr, "bMoreAvailable", offset + n < total ? 1 : 0);
    return n;
  }

  private static boolean fill(List<Csk2Adapter.Candidate> list, int offset, @ClassName(MATCH_RESULT) Object mr,
      String[] words, String[] codes, int[] lengths, int[] scores, String[] pinyins) {
    int n = page(list.size(), offset, words.length, mr);
    for (int i = 0; i < n; i++) {
      Csk2Adapter.Candidate c = list.get(offset + i);
      words[i] = c.word;
      codes[i] = c.code;
      lengths[i] = c.length;
      scores[i] = c.flags;
      if (pinyins != null && i < pinyins.length)
        pinyins[i] = c.pinyin();
    }
    engine.handedOut(list.subList(offset, offset + n));
    return n > 0;
  }

  private static String cut(String word, short length) {
    return word.substring(0, Math.max(0, Math.min(length, word.length())));
  }

  // ---- static natives

  @Implementation
  protected static int getAssociationSuggestionMaxCountNative() {
    return Csk2Adapter.ASSOCIATION_MAX;
  }

  @Implementation
  protected static int getCurrentLDBIdNative() {
    return 0;
  }

  @Implementation
  protected static boolean getDigit2PinyinNative(String digits, StringBuffer pinyin, int[] flags) {
    String spelled = engine.spellDigits(digits);
    if (spelled == null)
      return false;
    pinyin.append(spelled);
    return true;
  }

  @Implementation
  protected static void getPinyinCandidateFlagsMaskNative(
      @ClassName("com.brinotro.chocolateime.Engine$PinyinCandidateFlags") Object flags) {
    setInt(flags, "flagMaskCache", Csk2Adapter.FLAG_CACHE);
    setInt(flags, "flagMaskContext", Csk2Adapter.FLAG_CONTEXT);
    setInt(flags, "flagMaskEnglish", Csk2Adapter.FLAG_ENGLISH);
    setInt(flags, "flagMaskEudwName", Csk2Adapter.FLAG_EUDW_NAME);
    setInt(flags, "flagMaskNGram", Csk2Adapter.FLAG_NGRAM);
    setInt(flags, "flagMaskSys", Csk2Adapter.FLAG_SYS);
    setInt(flags, "flagMaskUpdate", Csk2Adapter.FLAG_UPDATE);
    setInt(flags, "flagMaskZheGaiCi", Csk2Adapter.FLAG_ZHE_GAI_CI);
  }

  @Implementation
  protected static int getPinyinMatchedSuggestionCountOnceNative() {
    return Csk2Adapter.PAGE_SIZE;
  }

  /** "中文" with '\'' gives "zhong'wen"; a zero separator joins the syllables directly. */
  private static boolean joinPinyin(String[] syllables, StringBuffer out, char separator) {
    if (syllables == null)
      return false;
    for (int i = 0; i < syllables.length; i++) {
      if (i > 0 && separator != 0)
        out.append(separator);
      out.append(syllables[i]);
    }
    return true;
  }

  @Implementation
  protected static boolean getPinyinOfStringNative(String text, StringBuffer pinyin, char separator) {
    return joinPinyin(Csk2Adapter.pinyinOf(text), pinyin, separator);
  }

  @Implementation
  protected static int getProcessorsNumNative() {
    return Runtime.getRuntime().availableProcessors();
  }

  @Implementation
  protected static boolean hanziPinyin2CodeNative(String hanzi, String[] syllables, StringBuffer code) {
    String c = engine.codeOf(hanzi, syllables);
    if (c == null)
      return false;
    code.append(c);
    return true;
  }

  @Implementation
  protected static String indicQueryMultitapNative(int lang, char previous, char key) {
    return null;
  }

  @Implementation
  protected static boolean isEnableGifAssociationNative() {
    return false;
  }

  @Implementation
  protected static boolean isNeedEmojiAssociationNative() {
    return false;
  }

  @Implementation
  protected static boolean isNeedEmoticonAssociationNative() {
    return false;
  }

  @Implementation
  protected static boolean isNeedSymbolAssociationNative() {
    return false;
  }

  @Implementation
  protected static boolean isNeedTransSc2TcNative() {
    return traditionalOutput;
  }

  @Implementation
  protected static boolean isStrokeModeNative() {
    return engine.strokeMode;
  }

  @Implementation
  protected static boolean isUrlModeNative() {
    return false;
  }

  @Implementation
  protected static void pinyinClearHistoryForCorrectionNative() {
  }

  @Implementation
  protected static void setChoosePinyinModeNative(boolean choose) {
  }

  /**
   * The syllable table, the keypad table and the stroke keys; a null path keeps what was read
   * before.
   */
  @Implementation
  protected static boolean setDictAndLdbDataPathNative(String dictPinyin, String pyGbk, String hanDb) {
    return engine.setDataPaths(dictPinyin, pyGbk, hanDb);
  }

  @Implementation
  protected static void setEnableGifAssociationNative(boolean enable) {
  }

  @Implementation
  protected static void setEnableOutputLogsNative(boolean enable) {
  }

  /** Simplified and traditional Chinese and English have data; other languages are refused. */
  @Implementation
  protected static boolean setInputMethodNative(int lang) {
    if (lang != CsLang.CS_LANG_CHS.ordinal() && lang != CsLang.CS_LANG_CHT.ordinal()
        && lang != CsLang.CS_LANG_ENGLISH.ordinal())
      return false;
    language = CsLang.values()[lang];
    updateTraditional();
    return true;
  }

  @Implementation
  protected static void setNeedEmojiAssociationNative(boolean need) {
  }

  @Implementation
  protected static void setNeedEmoticonAssociationNative(boolean need) {
  }

  @Implementation
  protected static void setNeedSymbolAssociationNative(boolean need) {
  }

  @Implementation
  protected static void setNeedTransSc2TcNative(boolean need) {
    traditionalOutput = need;
    updateTraditional();
  }

  @Implementation
  protected static void setPinyinFuzzyFlagNative(int flags) {
    engine.fuzzy = flags;
  }

  @Implementation
  protected static void setStrokeModeNative(boolean on) {
    engine.strokeMode = on;
  }

  @Implementation
  protected static void setUrlModeNative(boolean on) {
  }

  @Implementation
  protected static void switchPinyinDigitMatchFlagNative(int flag) {
  }

  @Implementation
  protected static void switchPinyinMatchDanziModeNative(int mode) {
    engine.singleCharacters = mode != 0;
  }

  @Implementation
  protected static void transSc2TcNative(String[] simplified, String[] traditional) {
    for (int i = 0; i < simplified.length && i < traditional.length; i++)
      traditional[i] = simplified[i] == null ? null : Csk2Adapter.traditionalOf(simplified[i]);
  }

  @Implementation
  protected static boolean wordCode2PinyinNative(String code, StringBuffer pinyin, char separator) {
    return joinPinyin(engine.pinyinOfCode(code), pinyin, separator);
  }

  /** A word code is the word itself. */
  @Implementation
  protected static boolean wordCode2RealHanziNative(String code, StringBuffer hanzi) {
    hanzi.append(code);
    return true;
  }

  // ---- instance natives

  @Implementation
  protected boolean UrlMatchNative(String context, String input, short flags, short offset,
      @ClassName(MATCH_RESULT) Object mr, String[] words, int[] scores) {
    return false;
  }

  /** What may follow the character, up to max; transWords hold their traditional forms. */
  @Implementation
  protected boolean chineseQueryAssociationNative(char c, @ClassName(MATCH_RESULT) Object mr, String[] words,
      String[] transWords, short max, int[] lengths) {
    List<String> found = engine.associate(c, chinese());
    int n = Math.min(Math.min(found.size(), max), words.length);
    for (int i = 0; i < n; i++) {
      words[i] = found.get(i);
      transWords[i] = Csk2Adapter.traditionalOf(words[i]);
      lengths[i] = words[i].length();
    }
    setInt(mr, "count", n);
    setInt(mr, "totalCount", n);
    setInt(mr, "bMoreAvailable", 0);
    return n > 0;
  }

  @Implementation
  protected boolean clearContactDataNative() {
    engine.clearWords("N");
    return true;
  }

  @Implementation
  protected boolean clearSceneWordDataNative() {
    engine.clearWords("S");
    return true;
  }

  /** Clears the picked words; all also clears contact and scene words. */
  @Implementation
  protected boolean clearUserDataNative(boolean all) {
    engine.clearWords(all ? Csk2Adapter.USER_KINDS : "CP");
    return true;
  }

  @Implementation
  protected boolean findCacheNative(int lang, String word, short length) {
    return engine.hasWord('C', wordLanguage(lang), cut(word, length));
  }

  @Implementation
  protected int getCommonHeadSuggestionByPinyinNative(String pinyin, short offset, String[] words,
      int[] counts) {
    return -1;
  }

  @Implementation
  protected byte[] getContactDataNative() {
    return engine.saveWords("N");
  }

  @Implementation
  protected int getPinyinTableNative(String[] syllables) {
    List<String> table = engine.syllables();
    int n = Math.min(table.size(), syllables.length);
    for (int i = 0; i < n; i++)
      syllables[i] = table.get(i);
    return n;
  }

  @Implementation
  protected int getPinyinTotalCountNative() {
    return engine.syllables().size();
  }

  @Implementation
  protected byte[] getSceneWordDataNative() {
    return engine.saveWords("S");
  }

  @Implementation
  protected boolean getSuggestionsByPinyinToneNative(String pinyin, short offset, short tone,
      String[] words, short max, int[] counts, boolean flag) {
    return false;
  }

  @Implementation
  protected boolean getToneInfoByPinyinNative(String pinyin, short offset, String[] words,
      int[] counts, boolean flag) {
    return false;
  }

  @Implementation
  protected byte[] getUserDataNative() {
    return engine.saveWords(Csk2Adapter.USER_KINDS);
  }

  @Implementation
  protected String[] initNative(String dataDir) {
    return new String[] { Csk2Adapter.VERSION };
  }

  /** Bit 0x100 of flags marks the start of a sentence. */
  @Implementation
  protected boolean latinMatchNative(String context, String input, short flags, short offset,
      @ClassName(MATCH_RESULT) Object mr, String[] words, int[] scores) {
    List<Csk2Adapter.Candidate> found = engine.matchLatin(input, (flags & 0x100) != 0,
        wordLanguage(language.ordinal()));
    int n = page(found.size(), offset, words.length, mr);
    for (int i = 0; i < n; i++) {
      words[i] = found.get(offset + i).word;
      scores[i] = found.get(offset + i).flags;
    }
    return n > 0;
  }

  @Implementation
  protected boolean latinQueryAssociationNative(String previous, short flags, short offset,
      @ClassName(MATCH_RESULT) Object mr, String[] words) {
    List<String> found = engine.associateLatin(previous, wordLanguage(language.ordinal()));
    int n = page(found.size(), offset, words.length, mr);
    for (int i = 0; i < n; i++)
      words[i] = found.get(offset + i);
    return n > 0;
  }

  /**
   * hintWordsOut gets the spellings of the first syllable not fixed by hints, from the front;
   * pinyinsOut the candidates' syllables.
   */
  @Implementation
  protected boolean matchPinyinDigitNative(String digits, short offset, String[] hints,
      @ClassName(MATCH_RESULT) Object mr, StringBuffer raw, String[] words, String[] codes, int[] lengths,
      int[] scores, String[] hintWordsOut, String[] pinyinsOut, boolean noSplit, short wholeFlag) {
    Csk2Adapter.Result r = engine.matchDigits(digits, hints, noSplit, wholeFlag != 0, chinese());
    raw.setLength(0);
    raw.append(r.raw);
    for (int i = 0; i < hintWordsOut.length; i++)
      hintWordsOut[i] = i < r.spellings.size() ? r.spellings.get(i) : null;
    return fill(r.candidates, offset, mr, words, codes, lengths, scores, pinyinsOut);
  }

  @Implementation
  protected boolean matchPinyinNative(String input, short offset, @ClassName(MATCH_RESULT) Object mr,
      StringBuffer raw, String[] words, String[] codes, int[] lengths, int[] scores,
      boolean noSplit, short wholeFlag, String[] keyCorrection) {
    Csk2Adapter.Result r = engine.matchLetters(input, noSplit, wholeFlag != 0, chinese());
    raw.setLength(0);
    raw.append(r.raw);
    return fill(r.candidates, offset, mr, words, codes, lengths, scores, null);
  }

  /** Keys 1 to 5 or the stroke characters, 6 or ？ for any stroke. */
  @Implementation
  protected boolean matchStrokeNative(String strokes, short offset, @ClassName(MATCH_RESULT) Object mr,
      String[] words, int[] lengths) {
    List<String> found = engine.matchStrokes(strokes);
    int n = page(found.size(), offset, words.length, mr);
    for (int i = 0; i < n; i++) {
      words[i] = found.get(offset + i);
      lengths[i] = strokes.length();
    }
    return n > 0;
  }

  @Implementation
  protected boolean matchZhuyinNative(String input, short offset, @ClassName(MATCH_RESULT) Object mr,
      String[] words, int[] lengths) {
    return false;
  }

  @Implementation
  protected boolean removeCacheNative(int lang, String word, short length) {
    return engine.removeWord('C', wordLanguage(lang), cut(word, length));
  }

  @Implementation
  protected boolean removeSceneWordNative(int lang, String word, short length) {
    return engine.removeWord('S', chinese(), cut(word, length));
  }

  @Implementation
  protected void setContactDataNative(byte[] data) {
    engine.loadWords(data, "N");
  }

  @Implementation
  protected void setSceneWordDataNative(byte[] data) {
    engine.loadWords(data, "S");
  }

  @Implementation
  protected void setUpdateWordsNative(byte[] data) {
    engine.loadUpdateWords(data, chinese());
  }

  @Implementation
  protected void setUserDataNative(byte[] data) {
    engine.loadWords(data, Csk2Adapter.USER_KINDS);
  }

  @Implementation
  protected boolean updateCacheNative(int lang, String word, short length) {
    String w = cut(word, length);
    return lang == CsLang.CS_LANG_ENGLISH.ordinal() ? engine.learnEnglish(lang, w)
        : engine.learnChinese('C', wordLanguage(lang), w);
  }

  @Implementation
  protected boolean updateContactEduwNative(int lang, String name, short length) {
    return engine.learnChinese('N', chinese(), cut(name, length));
  }

  @Implementation
  protected boolean updateSceneWordNative(int lang, String word, short length) {
    return engine.learnChinese('S', chinese(), cut(word, length));
  }
}
