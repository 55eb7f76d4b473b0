package csk2adapter;

import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.collection.trie.DoubleArrayTrie;
import com.hankcs.hanlp.dictionary.CoreBiGramTableDictionary;
import com.hankcs.hanlp.dictionary.CoreDictionary;
import com.hankcs.hanlp.dictionary.py.Pinyin;
import com.hankcs.hanlp.dictionary.py.PinyinDictionary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the proprietary native library csk2adapter (see ShadowEngine): the Chinese words
 * and characters with their readings and frequencies, taken from HanLP's core dictionary (words
 * with counts) and its pinyin dictionary (every reading of each character). A character's count
 * for one reading is the sum of the counts of the words that read it so.
 */
final class ChineseLexicon {
  static final class Entry {
    final String word;
    final String[] syllables;
    /** Ranks the candidates: a word's count, a character's count in all words. */
    final int freq;
    /** The count as a word on its own, for the sentence model. */
    final int unigram;

    Entry(String word, String[] syllables, int freq, int unigram) {
      this.word = word;
      this.syllables = syllables;
      this.freq = freq;
      this.unigram = unigram;
    }
  }

  private final Tables tables;
  /** Entries by the keys of their syllables' first letters (see letterKey), most frequent first. */
  private final Map<String, List<Entry>> letterIndex = new HashMap<>();
  /** Entries by the keypad digits of their syllables' first letters. */
  private final Map<String, List<Entry>> digitIndex = new HashMap<>();
  /** Words of two or more characters by their first character, most frequent first. */
  private final Map<Character, List<Entry>> byFirstChar = new HashMap<>();
  final Map<String, Integer> syllableFreq = new HashMap<>();
  final Map<Character, Integer> charFreq = new HashMap<>();
  /** The sum of all word counts. */
  long total;

  ChineseLexicon(Tables tables) {
    this.tables = tables;
    Map<String, Integer> readingFreq = new HashMap<>();
    Map<Character, Integer> alone = new HashMap<>();
    List<Entry> words = new ArrayList<>();
    DoubleArrayTrie<CoreDictionary.Attribute> trie = CoreDictionary.trie;
    int[] base = trie.getBase();
    int[] check = trie.getCheck();
    int size = Math.min(base.length, check.length);
    // A state is known by its base value. Each transition slot p leads from the state check[p]
    // by the character p - check[p] - 1 to the state base[p]; a word ends where check[b] == b
    // and base[b] < 0. Walking the transitions back from each end spells the word.
    Map<Integer, Integer> slotOf = new HashMap<>();
    for (int p = 1; p < size; p++) {
      if (check[p] > 0 && p != check[p] && p - check[p] - 1 >= 0 && base[p] > 0)
        slotOf.put(base[p], p);
    }
    for (int p = 1; p < size; p++) {
      if (check[p] != p || base[p] >= 0)
        continue;
      StringBuilder word = new StringBuilder();
      int state = p;
      while (state != base[0]) {
        Integer slot = slotOf.get(state);
        if (slot == null)
          break;
        word.append((char) (slot - check[slot] - 1));
        state = check[slot];
      }
      String w = word.reverse().toString();
      if (state != base[0] || !isHanzi(w))
        continue;
      int index = -base[p] - 1;
      if (trie.exactMatchSearch(w) != index)
        continue;
      String[] syllables = pinyinOf(w);
      if (syllables == null || !known(syllables))
        continue;
      int freq = trie.getValueAt(index).totalFrequency;
      total += freq;
      for (int i = 0; i < w.length(); i++)
        readingFreq.merge(w.charAt(i) + syllables[i], freq, Integer::sum);
      if (w.length() > 1)
        words.add(new Entry(w, syllables, freq, freq));
      else
        alone.put(w.charAt(0), freq);
    }
    for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
      Pinyin[] readings = PinyinDictionary.get(String.valueOf(c));
      if (readings == null)
        continue;
      Set<String> distinct = new LinkedHashSet<>();
      for (Pinyin reading : readings)
        if (reading != Pinyin.none5)
          distinct.add(reading.getPinyinWithoutTone());
      for (String s : distinct) {
        if (!tables.syllableSet.contains(s))
          continue;
        int freq = readingFreq.getOrDefault(c + s, 0);
        words.add(new Entry(String.valueOf(c), new String[] { s }, freq, alone.getOrDefault(c, 0)));
        charFreq.merge(c, freq, Integer::sum);
        syllableFreq.merge(s, freq, Integer::sum);
      }
    }
    // Most frequent first; the sort is stable, so equal counts keep dictionary order.
    Collections.sort(words, (a, b) -> Integer.compare(b.freq, a.freq));
    for (Entry e : words) {
      letterIndex.computeIfAbsent(letterKey(e.syllables), k -> new ArrayList<>()).add(e);
      digitIndex.computeIfAbsent(digitKey(e.syllables), k -> new ArrayList<>()).add(e);
      if (e.word.length() > 1)
        byFirstChar.computeIfAbsent(e.word.charAt(0), k -> new ArrayList<>()).add(e);
    }
  }

  private boolean known(String[] syllables) {
    for (String s : syllables)
      if (!tables.syllableSet.contains(s))
        return false;
    return true;
  }

  static boolean isHanzi(String text) {
    if (text.isEmpty())
      return false;
    for (int i = 0; i < text.length(); i++) {
      char c = text.charAt(i);
      if (c < '\u4e00' || c > '\u9fa5')
        return false;
    }
    return true;
  }

  /**
   * The index letter of a syllable: its first letter, with f filed under h and l under n so that
   * the h/f and n/l fuzzy pairs share a list.
   */
  static char indexLetter(char first) {
    return first == 'f' ? 'h' : first == 'l' ? 'n' : first;
  }

  static String letterKey(String[] syllables) {
    StringBuilder key = new StringBuilder();
    for (String s : syllables)
      key.append(indexLetter(s.charAt(0)));
    return key.toString();
  }

  private String digitKey(String[] syllables) {
    StringBuilder key = new StringBuilder();
    for (String s : syllables)
      key.append(tables.digitOf(s.charAt(0)));
    return key.toString();
  }

  List<Entry> byLetterKey(String key) {
    List<Entry> list = letterIndex.get(key);
    return list != null ? list : Collections.<Entry>emptyList();
  }

  List<Entry> byDigitKey(String key) {
    List<Entry> list = digitIndex.get(key);
    return list != null ? list : Collections.<Entry>emptyList();
  }

  List<Entry> startingWith(char c) {
    List<Entry> list = byFirstChar.get(c);
    return list != null ? list : Collections.<Entry>emptyList();
  }

  /** Toneless readings of a text, one a character, or null if a character has none. */
  static String[] pinyinOf(String text) {
    List<Pinyin> list = HanLP.convertToPinyinList(text);
    if (list.size() != text.length())
      return null;
    String[] syllables = new String[list.size()];
    for (int i = 0; i < syllables.length; i++) {
      if (list.get(i) == Pinyin.none5)
        return null;
      syllables[i] = list.get(i).getPinyinWithoutTone();
    }
    return syllables;
  }

  /** How often the second word followed the first in HanLP's corpus. */
  static int pairCount(String first, String second) {
    return CoreBiGramTableDictionary.getBiFrequency(first, second);
  }

  static String traditional(String text) {
    return HanLP.convertToTraditionalChinese(text);
  }
}
