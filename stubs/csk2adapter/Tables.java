package csk2adapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the proprietary native library csk2adapter: the three data files the app copies
 * from assets/dat, in this replacement's own plain text format (see ShadowEngine). The syllable
 * table, the keypad table and the stroke keys.
 */
public final class Tables {
  /** Toneless syllables, in file order. */
  final List<String> syllables = new ArrayList<>();
  final Set<String> syllableSet = new HashSet<>();
  final Set<String> prefixSet = new HashSet<>();
  final Set<String> digitSyllables = new HashSet<>();
  final Set<String> digitPrefixes = new HashSet<>();
  /** Keypad digit of each letter a..z, 0 for none. */
  final char[] letterDigits = new char[26];
  /** Digit key to the letters it types. */
  final Map<Character, String> keypad = new HashMap<>();
  /** A stroke key or stroke character to its stroke letter (h s p n z, * for any). */
  final Map<Character, Character> strokeKeys = new HashMap<>();

  private static List<String[]> read(String path) throws IOException {
    List<String[]> lines = new ArrayList<>();
    try (BufferedReader in = new BufferedReader(
        new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
      String line;
      while ((line = in.readLine()) != null) {
        line = line.trim();
        if (line.length() > 0 && line.charAt(0) != '#')
          lines.add(line.split("\\s+"));
      }
    }
    return lines;
  }

  /** Reads dict_pinyin.dat: one syllable a line. */
  boolean loadSyllables(String path) {
    try {
      List<String[]> lines = read(path);
      syllables.clear();
      for (String[] line : lines)
        syllables.add(line[0]);
      syllableSet.clear();
      syllableSet.addAll(syllables);
      prefixSet.clear();
      for (String s : syllables)
        for (int i = 1; i <= s.length(); i++)
          prefixSet.add(s.substring(0, i));
      buildDigitSets();
      return !syllables.isEmpty();
    } catch (IOException e) {
      return false;
    }
  }

  /** Reads py_gbk_level1_96k_digit.le: a digit, then its letters. */
  boolean loadKeypad(String path) {
    try {
      List<String[]> lines = read(path);
      keypad.clear();
      java.util.Arrays.fill(letterDigits, (char) 0);
      for (String[] line : lines) {
        if (line.length < 2)
          continue;
        char digit = line[0].charAt(0);
        keypad.put(digit, line[1]);
        for (char c : line[1].toCharArray())
          if (c >= 'a' && c <= 'z')
            letterDigits[c - 'a'] = digit;
      }
      buildDigitSets();
      return !keypad.isEmpty();
    } catch (IOException e) {
      return false;
    }
  }

  /** Reads ndb_han_1070.le: a key, its stroke letter, the stroke character. */
  boolean loadStrokeKeys(String path) {
    try {
      List<String[]> lines = read(path);
      strokeKeys.clear();
      for (String[] line : lines) {
        if (line.length < 2)
          continue;
        char stroke = line[1].charAt(0);
        strokeKeys.put(line[0].charAt(0), stroke);
        if (line.length > 2)
          strokeKeys.put(line[2].charAt(0), stroke);
        if (stroke != '*')
          strokeKeys.put(stroke, stroke);
      }
      return !strokeKeys.isEmpty();
    } catch (IOException e) {
      return false;
    }
  }

  private void buildDigitSets() {
    digitSyllables.clear();
    digitPrefixes.clear();
    if (keypad.isEmpty())
      return;
    for (String s : syllables) {
      String code = toDigits(s);
      digitSyllables.add(code);
      for (int i = 1; i <= code.length(); i++)
        digitPrefixes.add(code.substring(0, i));
    }
  }

  char digitOf(char letter) {
    char c = Character.toLowerCase(letter);
    return c >= 'a' && c <= 'z' ? letterDigits[c - 'a'] : 0;
  }

  /** The keypad digits that type a word; letters without a key stay as they are. */
  String toDigits(String letters) {
    StringBuilder digits = new StringBuilder(letters.length());
    for (int i = 0; i < letters.length(); i++) {
      char d = digitOf(letters.charAt(i));
      digits.append(d != 0 ? d : letters.charAt(i));
    }
    return digits.toString();
  }
}
