package csk2adapter;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stand-in for the proprietary native library csk2adapter (see ShadowEngine): the words the user
 * made. Each has a kind: C a picked word (the cache), N a contact name, S a scene word, U a hot
 * word from the update file, P an English word pair (info holds the word before it). The blobs
 * the app saves start with the version "V1.4" in UTF-16LE and a zero char, then hold one line a
 * word, "kind TAB language TAB word TAB info TAB count TAB sequence", also in UTF-16LE.
 */
final class UserWords {
  static final String HEADER = "V1.4\0";

  static final class Word {
    final char kind;
    final int lang;
    final String word;
    final String info;
    int count;
    long seq;

    Word(char kind, int lang, String word, String info, int count, long seq) {
      this.kind = kind;
      this.lang = lang;
      this.word = word;
      this.info = info;
      this.count = count;
      this.seq = seq;
    }

    /** The readings of a Chinese word, one a character. */
    String[] syllables() {
      return info.isEmpty() ? new String[0] : info.split("'");
    }
  }

  /** Most recently used first. */
  final List<Word> words = new ArrayList<>();
  private long seq;
  /** Grows on every change, so cached query results can tell they are stale. */
  int version;

  private Word find(char kind, int lang, String word, String info) {
    for (Word w : words)
      if (w.kind == kind && w.lang == lang && w.word.equals(word) && (info == null || w.info.equals(info)))
        return w;
    return null;
  }

  void update(char kind, int lang, String word, String info) {
    Word w = find(kind, lang, word, info);
    if (w == null) {
      w = new Word(kind, lang, word, info, 0, 0);
    } else {
      words.remove(w);
    }
    w.count++;
    w.seq = ++seq;
    words.add(0, w);
    version++;
  }

  boolean contains(char kind, int lang, String word) {
    return find(kind, lang, word, null) != null;
  }

  boolean remove(char kind, int lang, String word) {
    boolean removed = false;
    for (Iterator<Word> it = words.iterator(); it.hasNext();) {
      Word w = it.next();
      if (w.kind == kind && w.lang == lang && w.word.equals(word)) {
        it.remove();
        removed = true;
      }
    }
    version++;
    return removed;
  }

  void clear(String kinds) {
    for (Iterator<Word> it = words.iterator(); it.hasNext();)
      if (kinds.indexOf(it.next().kind) >= 0)
        it.remove();
    version++;
  }

  byte[] save(String kinds) {
    StringBuilder text = new StringBuilder(HEADER);
    for (Word w : words) {
      if (kinds.indexOf(w.kind) >= 0)
        text.append(w.kind).append('\t').append(w.lang).append('\t').append(w.word).append('\t')
            .append(w.info).append('\t').append(w.count).append('\t').append(w.seq).append('\n');
    }
    return text.toString().getBytes(StandardCharsets.UTF_16LE);
  }

  /**
   * Replaces the words of the given kinds with those of a saved blob. A blob of another version
   * is refused and changes nothing.
   */
  boolean load(byte[] data, String kinds) {
    String text = new String(data, StandardCharsets.UTF_16LE);
    if (!text.startsWith(HEADER))
      return false;
    clear(kinds);
    for (String line : text.substring(HEADER.length()).split("\n")) {
      String[] f = line.split("\t", -1);
      if (f.length < 6 || f[0].length() != 1 || kinds.indexOf(f[0].charAt(0)) < 0)
        continue;
      try {
        words.add(new Word(f[0].charAt(0), Integer.parseInt(f[1]), f[2], f[3],
            Integer.parseInt(f[4]), Long.parseLong(f[5])));
        seq = Math.max(seq, Long.parseLong(f[5]));
      } catch (NumberFormatException e) {
        // A damaged line is skipped.
      }
    }
    words.sort((a, b) -> Long.compare(b.seq, a.seq));
    return true;
  }
}
