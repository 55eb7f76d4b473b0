package csk2adapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Stand-in for the proprietary native library csk2adapter (see ShadowEngine): the English words,
 * read from Debian's wamerican word list (possessives left out). The list has no frequencies, so
 * common words come before names, a complete match first, then shorter words.
 */
final class EnglishWords {
  static final String PATH = "/usr/share/dict/american-english";

  /** Sorted by their lower-case form. */
  private final String[] words;
  private final String[] lower;
  private String[] digits;

  EnglishWords(String path) {
    List<String> list = new ArrayList<>();
    try (BufferedReader in = new BufferedReader(
        new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
      String line;
      while ((line = in.readLine()) != null) {
        if (!line.isEmpty() && line.indexOf('\'') < 0)
          list.add(line);
      }
    } catch (IOException e) {
      list.clear();
    }
    list.sort(Comparator.comparing((String w) -> w.toLowerCase(Locale.US)).thenComparing(w -> w));
    words = list.toArray(new String[0]);
    lower = new String[words.length];
    for (int i = 0; i < words.length; i++)
      lower[i] = words[i].toLowerCase(Locale.US);
  }

  /**
   * Dictionary words that complete the input, in the dictionary's own case. Input of keypad
   * digits matches the words those keys type.
   */
  List<String> complete(String input, Tables tables) {
    String key = input.toLowerCase(Locale.US);
    List<String> found = new ArrayList<>();
    if (isDigits(key)) {
      if (digits == null) {
        digits = new String[words.length];
        for (int i = 0; i < words.length; i++)
          digits[i] = tables.toDigits(lower[i]);
      }
      for (int i = 0; i < words.length; i++)
        if (digits[i].startsWith(key))
          found.add(words[i]);
    } else {
      int i = Arrays.binarySearch(lower, key);
      if (i < 0)
        i = -i - 1;
      // Equal lower-case forms sort together, so step back to the first of them.
      while (i > 0 && lower[i - 1].equals(key))
        i--;
      for (; i < words.length && lower[i].startsWith(key); i++)
        found.add(words[i]);
    }
    int length = key.length();
    found.sort(Comparator.comparingInt((String w) -> Character.isUpperCase(w.charAt(0)) ? 1 : 0)
        .thenComparingInt(w -> w.length() == length ? 0 : 1)
        .thenComparingInt(String::length));
    return found;
  }

  static boolean isDigits(String text) {
    for (int i = 0; i < text.length(); i++)
      if (text.charAt(i) < '2' || text.charAt(i) > '9')
        return false;
    return !text.isEmpty();
  }

  /**
   * Follows the input's case: all capitals for input of two or more capitals, a capital first
   * letter for a capitalised input or at the start of a sentence, else the word's own case.
   */
  static String applyCase(String word, String input, boolean sentenceStart) {
    if (input.length() > 1 && input.equals(input.toUpperCase(Locale.US))
        && !input.equals(input.toLowerCase(Locale.US)))
      return word.toUpperCase(Locale.US);
    if (sentenceStart || Character.isUpperCase(input.charAt(0)))
      return Character.toUpperCase(word.charAt(0)) + word.substring(1);
    return word;
  }
}
