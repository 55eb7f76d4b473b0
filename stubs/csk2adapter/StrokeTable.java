package csk2adapter;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the proprietary native library csk2adapter (see ShadowEngine): the stroke order of
 * each character, read from Debian's rime-data-stroke, whose lines are "character TAB strokes"
 * with the strokes written h s p n z.
 */
final class StrokeTable {
  static final String PATH = "/usr/share/rime-data/stroke.dict.yaml";

  private final List<String> chars = new ArrayList<>();
  private final List<String> codes = new ArrayList<>();

  StrokeTable(String path) {
    try (BufferedReader in = new BufferedReader(
        new InputStreamReader(new FileInputStream(path), StandardCharsets.UTF_8))) {
      String line;
      boolean body = false;
      while ((line = in.readLine()) != null) {
        if (!body) {
          // The entries follow the YAML header, which ends with "...".
          body = line.equals("...");
          continue;
        }
        String[] f = line.split("\t");
        if (f.length >= 2 && !f[0].isEmpty() && !f[1].isEmpty()) {
          chars.add(f[0]);
          codes.add(f[1]);
        }
      }
    } catch (IOException e) {
      chars.clear();
      codes.clear();
    }
  }

  private static boolean matches(String code, String pattern) {
    if (code.length() < pattern.length())
      return false;
    for (int i = 0; i < pattern.length(); i++) {
      char p = pattern.charAt(i);
      if (p != '*' && p != code.charAt(i))
        return false;
    }
    return true;
  }

  /**
   * Characters whose strokes begin with the pattern (* stands for any one stroke), those in use
   * first; complete matches before longer ones, then by frequency.
   */
  List<String> match(String pattern, Map<Character, Integer> charFreq) {
    Map<String, Long> rank = new HashMap<>();
    List<String> found = new ArrayList<>();
    for (int i = 0; i < chars.size(); i++) {
      String code = codes.get(i);
      if (!matches(code, pattern))
        continue;
      String c = chars.get(i);
      Integer freq = c.length() == 1 ? charFreq.get(c.charAt(0)) : null;
      // Characters in use come before rare ones; within each, complete matches before prefix
      // matches, then frequency decides.
      long score = (freq != null && freq > 0 ? 1L << 40 : 0)
          + (code.length() == pattern.length() ? 1L << 36 : 0) + (freq != null ? freq : 0);
      Long old = rank.get(c);
      if (old == null) {
        found.add(c);
        rank.put(c, score);
      } else if (score > old) {
        rank.put(c, score);
      }
    }
    found.sort((a, b) -> Long.compare(rank.get(b), rank.get(a)));
    return found;
  }
}
