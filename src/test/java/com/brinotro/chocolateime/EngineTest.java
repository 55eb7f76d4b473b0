/*
 * Robolectric tests of the Engine singleton. setUp points the app at the test context and loads
 * the dictionaries. It then initializes the engine on the files directory, wipes user data and
 * sets Chinese. Each test sets an input mode and queries through query, then reads candidates,
 * match lengths, scores and pinyin state back from the engine. tearDown switches off the global
 * options tests turn on, so every test starts from the same settings.
 */
package com.brinotro.chocolateime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The engine as the keyboard drives it: the app copies its data files and initializes it, then
 * sets a language and an input mode and queries candidates.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {
  /**
   * Passed as the hint argument of queryCandidates by every query call.
   */
  private static final int NO_HINT = 0xFFFF;
  private Context context;
  private Engine engine;

  @Before
  public void setUp() {
    context = RuntimeEnvironment.getApplication();
    ChocolateIME.appContext = context;
    ChocolateIME.loadDictionaries(true);
    engine = Engine.getInstance();
    assertTrue(engine.initialize(context.getFilesDir().toString()));
    // Wiping user data keeps picks or contact words from an earlier run from changing candidate
    // order.
    engine.clearUserData(true);
    assertTrue(engine.setLanguage("zh_CN"));
  }

  @After
  public void tearDown() {
    engine.setDanziMode(false);
    Engine.setPinyinFuzzyFlag(0);
    Engine.setNeedTransSc2TcNative(false);
    Engine.setStrokeModeNative(false);
    engine.resetAfterCommit(-1);
  }

  /**
   * Sets the mode before each search, asserts the result is not null and turns the candidates into
   * strings, with the same trailing arguments every time.
   */
  private List<String> query(int mode, String input) {
    engine.setInputMode(mode);
    ArrayList<CharSequence> found = engine.queryCandidates("", input, 0, NO_HINT, 18);
    assertNotNull(input, found);
    List<String> words = new ArrayList<>();
    for (CharSequence c : found)
      words.add(c.toString());
    return words;
  }

  @Test
  public void fullPinyinSplitsSyllablesAndCountsInputCharacters() {
    assertEquals("你好", query(2, "nihao").get(0));
    // The raw buffer shows the syllable split as a capital at each syllable start.
    assertEquals("NiHao", engine.getPinyinState().rawBuffer.toString());

    List<String> split = query(2, "ni'hao");
    assertEquals("你好", split.get(0));
    assertEquals("Ni'Hao", engine.getPinyinState().rawBuffer.toString());
    // Picking 你 covers "ni'" and leaves "hao" to compose.
    assertEquals(3, engine.resetAfterCommit(split.indexOf("你")));

    // The last syllable may be unfinished.
    List<String> partial = query(2, "nih");
    assertTrue(partial.contains("你好"));
    // "nih" is three letters and 你好 covers all three: n and i for 你, and h as the start of 好.
    assertEquals(3, (int) engine.getMatchLengths().get(partial.indexOf("你好")));
  }

  @Test
  public void initialsAndWholeInputPass() {
    assertEquals("北京大学", query(2, "bjdx").get(0));
    // Four initials give the four-character word, and the engine flags it as a partial match.
    assertTrue(engine.isPartialMatch());

    query(2, "woaini");
    Engine.FlagWord sentence = engine.getPartialEntries().get(0);
    assertEquals("我爱你", sentence.word);
    // The sentence covers all six letters of "woaini".
    assertEquals(6, sentence.length);
  }

  @Test
  public void pagesFollowEachOther() {
    List<String> first = query(2, "shi");
    assertTrue(engine.hasMoreResults());
    ArrayList<CharSequence> more = engine.loadMoreCandidates();
    assertNotNull(more);
    for (CharSequence c : more)
      assertFalse(c.toString(), first.contains(c.toString()));
  }

  @Test
  public void singleCharacterModeAndFuzzyPinyin() {
    engine.setDanziMode(true);
    for (String c : query(2, "nihao"))
      assertEquals(c, 1, c.length());
    // Single-character mode offers no multi-character entries.
    assertTrue(engine.getPartialEntries().isEmpty());
    engine.setDanziMode(false);

    assertFalse(query(2, "lihao").contains("你好"));
    Engine.setPinyinFuzzyFlag(Engine.BIT_16);
    // Only with the fuzzy flag set does "lihao" find 你好.
    assertTrue(query(2, "lihao").contains("你好"));
  }

  @Test
  public void keypadDigitsOfferSpellings() {
    // On the phone keypad 6, 4, 4, 2, 6 can spell n, i, h, a, o, so the top word is 你好 with pinyin
    // ni'hao.
    assertEquals("你好", query(1, "64426").get(0));
    assertEquals("ni'hao", engine.getCandidatePinyins().get(0));
    List<String> spellings = Arrays.asList(engine.getPinyinState().hintWords);
    // The first digits 6 and 4 also spell "mi", so both appear among the spellings.
    assertTrue(spellings.toString(), spellings.contains("ni") && spellings.contains("mi"));

    // Choosing "mi" on the spelling bar fixes the first syllable.
    ArrayList<CharSequence> fixed = engine.queryCandidatesByTouch(spellings.indexOf("mi"), 0, 18);
    assertTrue(engine.getCandidatePinyins().get(0).startsWith("mi'"));
    assertFalse(fixed.contains("你好"));
  }

  @Test
  public void strokesGiveTheirCharacter() {
    Engine.setStrokeModeNative(true);
    // The digit string and the stroke string give the same character, each digit standing for the
    // stroke in the same position.
    assertEquals("中", query(3, "2512").get(0));
    assertEquals("中", query(3, "丨乛一丨").get(0));
  }

  @Test
  public void englishCompletesInTheInputsCase() {
    assertTrue(engine.setLanguage("en"));
    assertTrue(query(4, "hel").contains("hello"));
    assertTrue(query(4, "Hel").contains("Hello"));
    // 435 on the keypad spells h, e, l, so the same completion comes as for "hel".
    assertTrue(query(4, "435").contains("hello"));
    // An input with no English completion gives null, not an empty list.
    assertNull(engine.queryCandidates("", "qxzv", 0, 0, 9));
  }

  @Test
  public void languagesWithoutDataAreRefused() {
    assertFalse(engine.setLanguage("xx"));
    assertFalse(engine.setLanguage("ru"));
    // Refused languages leave the Chinese language from setUp in place.
    assertTrue(engine.isChineseLanguage());
  }

  @Test
  public void associationFollowsTheCommittedCharacter() {
    assertEquals("国", engine.queryAssociation('中', 0).get(0));
  }

  @Test
  public void pickedWordComesFirstAndSurvivesSaveAndLoad() {
    List<String> words = query(2, "shi");
    // The sixth candidate is picked so that its move to first place is visible.
    String picked = words.get(5);
    // The cache flag in the first candidate's score is clear before the pick and set after it.
    assertFalse(Engine.isCacheFlagSet(engine.getCandidateScores().get(0), false));
    assertTrue(engine.updateCache(engine.resolveCandidate(picked, false)));
    assertTrue(engine.hasCache(picked));

    assertEquals(picked, query(2, "shi").get(0));
    assertTrue(Engine.isCacheFlagSet(engine.getCandidateScores().get(0), true));

    assertTrue(engine.saveUserData(context));
    assertFalse(engine.isUserDataOutdated(context));
    engine.clearUserData(true);
    // Clearing user data removes the pick, and loading the saved data brings it back first.
    assertFalse(picked.equals(query(2, "shi").get(0)));
    assertTrue(engine.loadUserData(context));
    assertEquals(picked, query(2, "shi").get(0));

    assertTrue(engine.removeCache(picked));
    // Removing the cache entry drops the word from first place again.
    assertFalse(picked.equals(query(2, "shi").get(0)));
  }

  @Test
  public void contactNamesAreOffered() {
    assertTrue(engine.updateContactWord("司马光明"));
    List<String> words = query(2, "simaguangming");
    assertEquals("司马光明", words.get(0));
    // The contact word's score carries the name flag.
    assertTrue(Engine.isEudwNameFlag(engine.getCandidateScores().get(0)));
  }

  @Test
  public void traditionalOutputConverts() {
    Engine.setNeedTransSc2TcNative(true);
    assertEquals("發展", query(2, "fazhan").get(0));
    // The code behind the shown word stays simplified.
    assertEquals("发展", engine.resolveCandidate("發展", false));
    assertEquals("國", engine.resolveCandidate(engine.queryAssociation('中', 0).get(0).toString(), false));

    String[] words = { "头发" };
    Engine.transSc2TcNative(words, words);
    assertEquals("頭髮", words[0]);
  }

  @Test
  public void conversions() {
    assertEquals("zhong'guo", Engine.wordCodeToPinyin("中国", '\''));
    assertEquals("中(zhong) 文(wen) ", Engine.hanziToPinyinAnnotated("中文"));
    assertEquals("中国", Engine.hanziPinyinToCode("中国", "zhong'guo"));
    // Pinyin for fewer syllables than the word has characters gives null.
    assertNull(Engine.hanziPinyinToCode("中国", "zhong"));
    assertTrue(engine.getPinyinIndex("zhong") >= 0);
    // A string that is no pinyin syllable gives -1.
    assertEquals(-1, engine.getPinyinIndex("zhxng"));
  }
}
