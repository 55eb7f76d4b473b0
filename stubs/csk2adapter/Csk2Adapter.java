package csk2adapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the proprietary native library csk2adapter, which the app's Engine class loads and
 * which can't be had: the input engine itself, in Java. ShadowEngine hands Engine's native calls
 * to it. Pinyin (full and keypad), stroke and English matching, Chinese and English association,
 * the user's words and the conversions, on the data of Tables, ChineseLexicon (HanLP),
 * StrokeTable (rime-data-stroke) and EnglishWords (wamerican).
 */
public final class Csk2Adapter {
  /** The candidate flag masks, distinct and nonzero. */
  public static final int FLAG_CONTEXT = 0x1;
  public static final int FLAG_NGRAM = 0x10;
  public static final int FLAG_CACHE = 0x20;
  public static final int FLAG_SYS = 0x40;
  public static final int FLAG_UPDATE = 0x80;
  public static final int FLAG_EUDW_NAME = 0x200;
  public static final int FLAG_ENGLISH = 0x400;
  public static final int FLAG_ZHE_GAI_CI = 0x800;
  /** Candidates one pinyin, keypad or stroke call returns at most. */
  public static final int PAGE_SIZE = 32;
  public static final int ASSOCIATION_MAX = 64;
  public static final String VERSION = "V1.4";
  /** The user-word kinds the user data holds (see UserWords). */
  public static final String USER_KINDS = "CPNS";
  /** Longest syllable, in letters or keys ("zhuang"). */
  private static final int LONGEST_SYLLABLE = 6;
  /** Longest word the sentence builder tries, in syllables. */
  private static final int LONGEST_WORD = 6;

  public static final class Candidate {
    public final String word;
    public final String code;
    public final String[] syllables;
    public final int length;
    public final int flags;

    Candidate(String word, String code, String[] syllables, int length, int flags) {
      this.word = word;
      this.code = code;
      this.syllables = syllables;
      this.length = length;
      this.flags = flags;
    }

    public String pinyin() {
      return String.join("'", syllables);
    }
  }

  public static final class Result {
    public final List<Candidate> candidates = new ArrayList<>();
    /** The input as the engine spelled it, a capital at each syllable's start. */
    public String raw = "";
    /** Keypad input: the spellings offered for the first syllable not yet fixed. */
    public final List<String> spellings = new ArrayList<>();
  }

  /** A syllable of the input: letters, or keypad digits, and whether it is a whole syllable. */
  private static final class Piece {
    final String text;
    final boolean digits;
    final boolean partial;
    final int start;
    final int stop;
    /** Offset after the piece and the separators that follow it. */
    int end;

    Piece(String text, boolean digits, boolean partial, int start, int stop) {
      this.text = text;
      this.digits = digits;
      this.partial = partial;
      this.start = start;
      this.stop = stop;
      this.end = stop;
    }
  }

  private final Tables tables = new Tables();
  private ChineseLexicon lexicon;
  private StrokeTable strokes;
  private EnglishWords english;
  private final UserWords user = new UserWords();
  /** The fuzzy pinyin bits: 1 z/zh, 2 c/ch, 4 s/sh, 8 h/f, 16 n/l, 256 in/ing, 512 en/eng, 1024 an/ang, 2048 ian/iang, 4096 uan/uang. */
  public int fuzzy;
  public boolean singleCharacters;
  /** Chinese candidates come out in traditional characters; their codes stay simplified. */
  public boolean traditional;
  public boolean strokeMode;
  /** Readings of the words last handed out, so that learning a picked word keeps its reading. */
  private final Map<String, String[]> readings = new LinkedHashMap<String, String[]>(256, 0.75f, true) {
    @Override
    protected boolean removeEldestEntry(Map.Entry<String, String[]> eldest) {
      return size() > 2000;
    }
  };
  private String lastEnglish;
  private String lastKey;
  private Result lastResult;

  // ---- data files

  /** Null paths keep what was loaded before; a file that can't be read fails the call. */
  public synchronized boolean setDataPaths(String syllables, String keypad, String strokeKeys) {
    List<String> oldSyllables = new ArrayList<>(tables.syllables);
    Map<Character, String> oldKeypad = new HashMap<>(tables.keypad);
    boolean ok = true;
    if (syllables != null)
      ok &= tables.loadSyllables(syllables);
    if (keypad != null)
      ok &= tables.loadKeypad(keypad);
    if (strokeKeys != null)
      ok &= tables.loadStrokeKeys(strokeKeys);
    // The lexicon is filed by syllables and keys, so only a change of them rebuilds it.
    if (!oldSyllables.equals(tables.syllables) || !oldKeypad.equals(tables.keypad))
      lexicon = null;
    lastKey = null;
    return ok;
  }

  private ChineseLexicon lexicon() {
    if (lexicon == null)
      lexicon = new ChineseLexicon(tables);
    return lexicon;
  }

  public synchronized List<String> syllables() {
    return Collections.unmodifiableList(tables.syllables);
  }

  // ---- segmentation

  private static boolean isSeparator(char c, boolean digits) {
    return c == '\'' || (digits && c == ' ');
  }

  /** Splits input from an offset into syllables, each separator-delimited run on its own. */
  private void split(String input, int from, boolean digits, List<Piece> out) {
    int i = from;
    while (i < input.length()) {
      if (isSeparator(input.charAt(i), digits)) {
        i++;
        continue;
      }
      int j = i;
      while (j < input.length() && !isSeparator(input.charAt(j), digits))
        j++;
      splitRun(input, i, j, digits, out);
      i = j;
    }
    for (Piece p : out) {
      while (p.end < input.length() && isSeparator(input.charAt(p.end), digits))
        p.end++;
    }
  }

  /**
   * The fewest syllables win: a whole syllable costs 1, the start of one 11 (so it ends the
   * input, as "nih" or the initials of "bjdx"), a character no syllable starts with 100. At equal
   * cost the longer first syllable wins ("xian", "fang'an").
   */
  private void splitRun(String input, int from, int to, boolean digits, List<Piece> out) {
    String run = input.substring(from, to);
    Set<String> whole = digits ? tables.digitSyllables : tables.syllableSet;
    Set<String> starts = digits ? tables.digitPrefixes : tables.prefixSet;
    int n = run.length();
    int[] cost = new int[n + 1];
    int[] next = new int[n + 1];
    for (int i = n - 1; i >= 0; i--) {
      cost[i] = Integer.MAX_VALUE;
      for (int len = Math.min(LONGEST_SYLLABLE, n - i); len >= 1; len--) {
        String part = run.substring(i, i + len);
        int c = whole.contains(part) ? 1 : starts.contains(part) ? 11 : len == 1 ? 100 : -1;
        if (c > 0 && c + cost[i + len] < cost[i]) {
          cost[i] = c + cost[i + len];
          next[i] = i + len;
        }
      }
    }
    for (int i = 0; i < n; i = next[i]) {
      String part = run.substring(i, next[i]);
      out.add(new Piece(part, digits, !whole.contains(part), from + i, from + next[i]));
    }
  }

  // ---- matching

  private String fuzz(String s) {
    if (fuzzy == 0 || s.isEmpty())
      return s;
    int split = s.length() >= 2 && s.charAt(1) == 'h' && "zcs".indexOf(s.charAt(0)) >= 0 ? 2
        : "aoe".indexOf(s.charAt(0)) >= 0 ? 0 : 1;
    String initial = s.substring(0, split);
    String fin = s.substring(split);
    if ((fuzzy & 1) != 0 && initial.equals("zh"))
      initial = "z";
    else if ((fuzzy & 2) != 0 && initial.equals("ch"))
      initial = "c";
    else if ((fuzzy & 4) != 0 && initial.equals("sh"))
      initial = "s";
    else if ((fuzzy & 8) != 0 && initial.equals("f"))
      initial = "h";
    else if ((fuzzy & 16) != 0 && initial.equals("l"))
      initial = "n";
    if ((fuzzy & 256) != 0 && fin.equals("ing") || (fuzzy & 512) != 0 && fin.equals("eng")
        || (fuzzy & 1024) != 0 && fin.equals("ang") || (fuzzy & 2048) != 0 && fin.equals("iang")
        || (fuzzy & 4096) != 0 && fin.equals("uang"))
      fin = fin.substring(0, fin.length() - 1);
    return initial + fin;
  }

  private boolean matches(Piece p, String syllable) {
    if (p.digits) {
      String code = tables.toDigits(syllable);
      return p.partial ? code.startsWith(p.text) : code.equals(p.text);
    }
    String s = fuzz(syllable);
    String t = fuzz(p.text);
    return p.partial ? s.startsWith(t) || syllable.startsWith(p.text) : s.equals(t);
  }

  private boolean matches(List<Piece> pieces, int from, String[] syllables) {
    for (int i = 0; i < syllables.length; i++)
      if (!matches(pieces.get(from + i), syllables[i]))
        return false;
    return true;
  }

  /** Lexicon words whose syllables match pieces [from, from + count), most frequent first. */
  private List<ChineseLexicon.Entry> lookup(List<Piece> pieces, int from, int count, boolean keypad) {
    StringBuilder key = new StringBuilder();
    for (int i = from; i < from + count; i++) {
      Piece p = pieces.get(i);
      char first = p.text.charAt(0);
      key.append(keypad ? (p.digits ? first : tables.digitOf(first)) : ChineseLexicon.indexLetter(first));
    }
    List<ChineseLexicon.Entry> found = new ArrayList<>();
    for (ChineseLexicon.Entry e : keypad ? lexicon().byDigitKey(key.toString())
        : lexicon().byLetterKey(key.toString())) {
      if (matches(pieces, from, e.syllables))
        found.add(e);
    }
    return found;
  }

  private static int flagOf(char kind) {
    switch (kind) {
      case 'N':
        return FLAG_EUDW_NAME;
      case 'S':
        return FLAG_CONTEXT;
      case 'U':
        return FLAG_UPDATE;
      default:
        return FLAG_CACHE;
    }
  }

  /** The user's Chinese words matching pieces [from, from + count), most recent first. */
  private List<UserWords.Word> userLookup(List<Piece> pieces, int from, int count, int lang) {
    List<UserWords.Word> found = new ArrayList<>();
    for (UserWords.Word w : user.words) {
      if (w.lang != lang || w.kind == 'P')
        continue;
      String[] syllables = w.syllables();
      if (syllables.length == count && w.word.length() == count && matches(pieces, from, syllables))
        found.add(w);
    }
    return found;
  }

  private Candidate candidate(String word, String[] syllables, int length, int flags) {
    String shown = traditional ? ChineseLexicon.traditional(word) : word;
    return new Candidate(shown, word, syllables, length, flags);
  }

  /**
   * Words for the first k syllables, k from all of them down to one (only all with noSplit, only
   * one in single-character mode); within each length the user's words first, then by frequency.
   */
  private void collect(List<Piece> pieces, boolean keypad, boolean noSplit, int lang, Result r) {
    int n = pieces.size();
    int high = singleCharacters ? Math.min(1, n) : n;
    int low = noSplit && !singleCharacters ? n : 1;
    Set<String> seen = new LinkedHashSet<>();
    for (int k = high; k >= low && k >= 1; k--) {
      int length = pieces.get(k - 1).end;
      for (UserWords.Word w : userLookup(pieces, 0, k, lang))
        if (seen.add(w.word))
          r.candidates.add(candidate(w.word, w.syllables(), length, flagOf(w.kind)));
      for (ChineseLexicon.Entry e : lookup(pieces, 0, k, keypad))
        if (seen.add(e.word))
          r.candidates.add(candidate(e.word, e.syllables, length, FLAG_SYS));
    }
  }

  /** A word of the sentence lattice, with the best path that ends in it. */
  private static final class Node {
    final Node previous;
    final double score;
    final String word;
    final String[] syllables;
    final int unigram;
    final int flags;

    Node(Node previous, double score, String word, String[] syllables, int unigram, int flags) {
      this.previous = previous;
      this.score = score;
      this.word = word;
      this.syllables = syllables;
      this.unigram = unigram;
      this.flags = flags;
    }
  }

  /**
   * The probability of a word after another: mostly how often the pair occurred against how often
   * the first word did, a tenth the word's own frequency. The user's words are taken as likely.
   */
  private double logChance(Node previous, Node next) {
    if (next.flags != FLAG_SYS)
      return Math.log(0.5);
    double alone = (next.unigram + 1.0) / (lexicon().total + 1.0);
    if (previous.word == null || previous.flags != FLAG_SYS)
      return Math.log(alone);
    double pair = ChineseLexicon.pairCount(previous.word, next.word) / (previous.unigram + 1.0);
    return Math.log(0.1 * alone + 0.9 * pair);
  }

  /**
   * The whole input as one sentence: the likeliest path through the words that spell it, each
   * span offering the user's words and the lexicon's most frequent ones. A sentence of one word
   * keeps that word's flag; a longer one is flagged n-gram.
   */
  private Candidate sentence(List<Piece> pieces, boolean keypad, int lang, int length) {
    final int wordsPerSpan = 10;
    final int pathsPerEnd = 20;
    int n = pieces.size();
    List<List<Node>> ending = new ArrayList<>();
    ending.add(Collections.singletonList(new Node(null, 0, null, new String[0], 0, FLAG_SYS)));
    for (int j = 1; j <= n; j++) {
      List<Node> here = new ArrayList<>();
      for (int i = Math.max(0, j - LONGEST_WORD); i < j; i++) {
        List<Node> before = ending.get(i);
        if (before.isEmpty())
          continue;
        List<Node> words = new ArrayList<>();
        for (UserWords.Word w : userLookup(pieces, i, j - i, lang))
          words.add(new Node(null, 0, w.word, w.syllables(), 0, flagOf(w.kind)));
        for (ChineseLexicon.Entry e : lookup(pieces, i, j - i, keypad)) {
          if (words.size() >= wordsPerSpan)
            break;
          words.add(new Node(null, 0, e.word, e.syllables, e.unigram, FLAG_SYS));
        }
        for (Node w : words) {
          Node best = null;
          double bestScore = Double.NEGATIVE_INFINITY;
          for (Node p : before) {
            double score = p.score + logChance(p, w);
            if (score > bestScore) {
              best = p;
              bestScore = score;
            }
          }
          here.add(new Node(best, bestScore, w.word, w.syllables, w.unigram, w.flags));
        }
      }
      here.sort((a, b) -> Double.compare(b.score, a.score));
      ending.add(here.size() > pathsPerEnd ? new ArrayList<>(here.subList(0, pathsPerEnd)) : here);
    }
    if (ending.get(n).isEmpty())
      return null;
    Node last = ending.get(n).get(0);
    StringBuilder text = new StringBuilder();
    List<String> syllables = new ArrayList<>();
    int words = 0;
    for (Node w = last; w.word != null; w = w.previous, words++) {
      text.insert(0, w.word);
      syllables.addAll(0, Arrays.asList(w.syllables));
    }
    return candidate(text.toString(), syllables.toArray(new String[0]), length,
        words == 1 ? last.flags : FLAG_NGRAM);
  }

  private Result cached(String key) {
    String full = key + '\u0001' + fuzzy + singleCharacters + traditional + user.version;
    if (full.equals(lastKey))
      return lastResult;
    lastKey = full;
    lastResult = null;
    return null;
  }

  /**
   * Full pinyin. With whole set, only the sentence spelling the whole input; with noSplit, only
   * words that cover all of it.
   */
  public synchronized Result matchLetters(String input, boolean noSplit, boolean whole, int lang) {
    String text = input.toLowerCase(Locale.US);
    Result r = cached("L" + text + noSplit + whole + lang);
    if (r != null)
      return r;
    r = new Result();
    if (!tables.syllables.isEmpty()) {
      List<Piece> pieces = new ArrayList<>();
      split(text, 0, false, pieces);
      char[] raw = text.toCharArray();
      for (Piece p : pieces)
        raw[p.start] = Character.toUpperCase(raw[p.start]);
      r.raw = new String(raw);
      if (!pieces.isEmpty())
        addMatches(pieces, false, noSplit, whole, lang, text.length(), r);
    }
    return lastResult = r;
  }

  private void addMatches(List<Piece> pieces, boolean keypad, boolean noSplit, boolean whole,
      int lang, int length, Result r) {
    if (whole) {
      Candidate c = sentence(pieces, keypad, lang, length);
      if (c != null)
        r.candidates.add(c);
    } else {
      collect(pieces, keypad, noSplit, lang, r);
    }
  }

  /**
   * Keypad pinyin. Each hint is a spelling the user fixed for the next syllable, in letters; the
   * digits after them are split as keypad syllables.
   */
  public synchronized Result matchDigits(String input, String[] hints, boolean noSplit, boolean whole,
      int lang) {
    Result r = cached("D" + input + Arrays.toString(hints) + noSplit + whole + lang);
    if (r != null)
      return r;
    r = new Result();
    if (tables.syllables.isEmpty() || tables.keypad.isEmpty())
      return lastResult = r;
    List<Piece> pieces = new ArrayList<>();
    int pos = 0;
    for (int h = 0; hints != null && h < hints.length; h++) {
      String hint = hints[h] == null ? "" : hints[h].toLowerCase(Locale.US);
      while (pos < input.length() && isSeparator(input.charAt(pos), true))
        pos++;
      if (hint.isEmpty() || pos + hint.length() > input.length()
          || !tables.toDigits(hint).equals(input.substring(pos, pos + hint.length())))
        break;
      pieces.add(new Piece(hint, false, !tables.syllableSet.contains(hint), pos, pos + hint.length()));
      pos += hint.length();
    }
    int fixed = pieces.size();
    split(input, pos, true, pieces);
    if (pieces.isEmpty())
      return lastResult = r;
    addMatches(pieces, true, noSplit, whole, lang, input.length(), r);
    Candidate top = r.candidates.isEmpty() ? null : r.candidates.get(0);
    StringBuilder raw = new StringBuilder();
    for (int i = 0; i < pieces.size(); i++) {
      Piece p = pieces.get(i);
      String spelled = !p.digits ? p.text
          : top != null && i < top.syllables.length ? top.syllables[i] : bestSyllable(p);
      spelled = spelled.substring(0, Math.min(spelled.length(), p.stop - p.start));
      raw.append(Character.toUpperCase(spelled.charAt(0))).append(spelled.substring(1));
      if (p.end > p.stop && i + 1 < pieces.size())
        raw.append('\'');
    }
    r.raw = raw.toString();
    if (fixed < pieces.size())
      r.spellings.addAll(spellings(pieces.get(fixed)));
    return lastResult = r;
  }

  private int syllableFreq(String s) {
    return lexicon().syllableFreq.getOrDefault(s, 0);
  }

  private String bestSyllable(Piece p) {
    String best = p.text;
    int bestFreq = -1;
    for (String s : tables.syllables) {
      if (matches(p, s) && syllableFreq(s) > bestFreq) {
        best = s;
        bestFreq = syllableFreq(s);
      }
    }
    return best;
  }

  /**
   * The spellings a keypad syllable may stand for: whole syllables of all its digits, then
   * syllables of fewer of its digits, then the letters of its first key; each group by
   * frequency. The start of a syllable offers the distinct letter starts of the syllables it
   * begins.
   */
  private List<String> spellings(Piece p) {
    Set<String> out = new LinkedHashSet<>();
    for (int len = p.text.length(); len >= 1; len--) {
      String code = p.text.substring(0, len);
      List<String> group = new ArrayList<>();
      for (String s : tables.syllables) {
        String digits = tables.toDigits(s);
        if (len == p.text.length() && p.partial ? digits.startsWith(code) : digits.equals(code))
          group.add(s);
      }
      group.sort((a, b) -> Integer.compare(syllableFreq(b), syllableFreq(a)));
      for (String s : group)
        out.add(s.substring(0, Math.min(len, s.length())));
    }
    String letters = tables.keypad.get(p.text.charAt(0));
    if (letters != null)
      for (char c : letters.toCharArray())
        out.add(String.valueOf(c));
    return new ArrayList<>(out);
  }

  /** The spelling of keypad digits, syllables apart, or null without data. */
  public synchronized String spellDigits(String digits) {
    Result r = matchDigits(digits, null, false, false, -1);
    return r.raw.isEmpty() ? null : r.raw.replaceAll("(?<=.)([A-Z])", "'$1").toLowerCase(Locale.US);
  }

  /** Remembers the readings of the candidates handed out. */
  public synchronized void handedOut(List<Candidate> candidates) {
    for (Candidate c : candidates)
      if (c.syllables.length > 0)
        readings.put(c.code, c.syllables);
  }

  // ---- strokes

  public synchronized List<String> matchStrokes(String input) {
    StringBuilder pattern = new StringBuilder();
    for (int i = 0; i < input.length(); i++) {
      Character stroke = tables.strokeKeys.get(input.charAt(i));
      if (stroke == null)
        return Collections.emptyList();
      pattern.append(stroke.charValue());
    }
    if (pattern.length() == 0)
      return Collections.emptyList();
    if (strokes == null)
      strokes = new StrokeTable(StrokeTable.PATH);
    return strokes.match(pattern.toString(), lexicon().charFreq);
  }

  // ---- English

  private EnglishWords english() {
    if (english == null)
      english = new EnglishWords(EnglishWords.PATH);
    return english;
  }

  /** The user's words first, then the dictionary's, in the input's case. */
  public synchronized List<Candidate> matchLatin(String input, boolean sentenceStart, int lang) {
    List<Candidate> out = new ArrayList<>();
    if (input.isEmpty())
      return out;
    Set<String> seen = new LinkedHashSet<>();
    String key = input.toLowerCase(Locale.US);
    boolean digits = EnglishWords.isDigits(key);
    for (UserWords.Word w : user.words) {
      String lower = w.word.toLowerCase(Locale.US);
      if (w.kind == 'C' && w.lang == lang
          && (digits ? tables.toDigits(lower).startsWith(key) : lower.startsWith(key))) {
        String shown = EnglishWords.applyCase(w.word, input, sentenceStart);
        if (seen.add(shown))
          out.add(new Candidate(shown, shown, new String[0], input.length(), FLAG_CACHE | FLAG_ENGLISH));
      }
    }
    for (String w : english().complete(input, tables)) {
      String shown = EnglishWords.applyCase(w, input, sentenceStart);
      if (seen.add(shown))
        out.add(new Candidate(shown, shown, new String[0], input.length(), FLAG_ENGLISH));
    }
    return out;
  }

  /** Words the user wrote after the given one, most often first. */
  public synchronized List<String> associateLatin(String previous, int lang) {
    List<UserWords.Word> pairs = new ArrayList<>();
    for (UserWords.Word w : user.words)
      if (w.kind == 'P' && w.lang == lang && w.info.equalsIgnoreCase(previous))
        pairs.add(w);
    pairs.sort((a, b) -> Integer.compare(b.count, a.count));
    List<String> out = new ArrayList<>();
    for (UserWords.Word w : pairs)
      out.add(w.word);
    return out;
  }

  // ---- Chinese association

  /** What follows a character in the user's words and then in the lexicon, most frequent first. */
  public synchronized List<String> associate(char c, int lang) {
    Set<String> out = new LinkedHashSet<>();
    for (UserWords.Word w : user.words)
      if (w.kind != 'P' && w.lang == lang && w.word.length() > 1 && w.word.charAt(0) == c)
        out.add(w.word.substring(1));
    for (ChineseLexicon.Entry e : lexicon().startingWith(c))
      out.add(e.word.substring(1));
    return new ArrayList<>(out);
  }

  // ---- user words

  public synchronized boolean hasWord(char kind, int lang, String word) {
    return user.contains(kind, lang, word);
  }

  public synchronized boolean removeWord(char kind, int lang, String word) {
    return user.remove(kind, lang, word);
  }

  public synchronized void clearWords(String kinds) {
    user.clear(kinds);
  }

  public synchronized byte[] saveWords(String kinds) {
    return user.save(kinds);
  }

  public synchronized boolean loadWords(byte[] data, String kinds) {
    return user.load(data, kinds);
  }

  /** Learns a Chinese word under the reading it was handed out with, or its usual one. */
  public synchronized boolean learnChinese(char kind, int lang, String word) {
    String[] syllables = readings.get(word);
    if (syllables == null && ChineseLexicon.isHanzi(word))
      syllables = ChineseLexicon.pinyinOf(word);
    user.update(kind, lang, word, syllables == null ? "" : String.join("'", syllables));
    return true;
  }

  /** Learns an English word, and which word came before it. */
  public synchronized boolean learnEnglish(int lang, String word) {
    user.update('C', lang, word, "");
    if (lastEnglish != null)
      user.update('P', lang, word, lastEnglish.toLowerCase(Locale.US));
    lastEnglish = word;
    return true;
  }

  /**
   * Hot words from the update file: UTF-8 lines of a word, optionally a tab and its syllables
   * apart by apostrophes.
   */
  public synchronized void loadUpdateWords(byte[] data, int lang) {
    user.clear("U");
    for (String line : new String(data, StandardCharsets.UTF_8).split("\r?\n")) {
      String[] f = line.trim().split("\t");
      if (!ChineseLexicon.isHanzi(f[0]))
        continue;
      String[] syllables = f.length > 1 ? f[1].split("'") : ChineseLexicon.pinyinOf(f[0]);
      if (syllables != null && syllables.length == f[0].length())
        user.update('U', lang, f[0], String.join("'", syllables));
    }
  }

  // ---- conversions

  /** A word code's reading: the one it was handed out with, or its usual one. */
  public synchronized String[] pinyinOfCode(String code) {
    String[] syllables = readings.get(code);
    return syllables != null ? syllables : ChineseLexicon.pinyinOf(code);
  }

  public static String[] pinyinOf(String text) {
    return ChineseLexicon.pinyinOf(text);
  }

  public static String traditionalOf(String text) {
    return ChineseLexicon.traditional(text);
  }

  /**
   * A word code is the word itself; the reading it is given is remembered for it. The reading
   * must have one known syllable a character.
   */
  public synchronized String codeOf(String hanzi, String[] syllables) {
    if (syllables == null || syllables.length != hanzi.length())
      return null;
    for (String s : syllables)
      if (!tables.syllableSet.contains(s))
        return null;
    readings.put(hanzi, syllables.clone());
    return hanzi;
  }
}
