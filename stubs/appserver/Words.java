package appserver;

import com.hankcs.hanlp.HanLP;
import com.hankcs.hanlp.collection.trie.DoubleArrayTrie;
import com.hankcs.hanlp.dictionary.CoreDictionary;
import com.hankcs.hanlp.dictionary.py.Pinyin;
import com.hankcs.hanlp.dictionary.py.PinyinDictionary;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The word services of the stand-in server (see AppServer): cloud pinyin words
 * (vs.cloudwords.example), scene words and their upload (scenes.example, https://cloud.example),
 * and the search suggestions and hot searches (sugs.m.sm.cn, api.m.sm.cn). Words come from
 * HanLP's core dictionary and its pinyin dictionary, the dictionary the engine's stand-in serves.
 */
final class Words {
  /** How far (km) a point may lie from a scene and still belong to it. */
  private static final double SCENE_RADIUS = 2.0;
  private static final int MAX_WORDS = 5;

  private static final class Scene {
    final String name;
    final double lat, lng;
    final List<String> words = new ArrayList<>();

    Scene(String name, double lat, double lng) {
      this.name = name;
      this.lat = lat;
      this.lng = lng;
    }
  }

  /** The characters of each toneless syllable (ü written v, as typed). */
  private static Map<String, List<Character>> charsBySyllable;
  /** Words of two or more characters, for search suggestions. */
  private static TreeSet<String> dictionaryWords;

  private final List<Scene> scenes = new ArrayList<>();
  private final JSONObject search;
  /** How often each query was searched. */
  private final Map<String, Integer> searches = new HashMap<>();

  Words() throws Exception {
    JSONArray list = new JSONArray(new String(AppServer.read("scenes.json"), StandardCharsets.UTF_8));
    for (int i = 0; i < list.length(); i++) {
      JSONObject s = list.getJSONObject(i);
      Scene scene = new Scene(s.getString("name"), s.getDouble("lat"), s.getDouble("lng"));
      JSONArray words = s.getJSONArray("words");
      for (int j = 0; j < words.length(); j++)
        scene.words.add(words.getString(j));
      scenes.add(scene);
    }
    search = AppServer.readJson("search.json");
  }

  private static synchronized Map<String, List<Character>> syllables() {
    if (charsBySyllable == null) {
      charsBySyllable = new HashMap<>();
      for (char c = '\u4e00'; c <= '\u9fa5'; c++) {
        Pinyin[] readings = PinyinDictionary.get(String.valueOf(c));
        if (readings == null)
          continue;
        Set<String> distinct = new LinkedHashSet<>();
        for (Pinyin p : readings)
          if (p != Pinyin.none5)
            distinct.add(p.getPinyinWithoutTone());
        for (String s : distinct)
          charsBySyllable.computeIfAbsent(s, k -> new ArrayList<>()).add(c);
      }
    }
    return charsBySyllable;
  }

  // ---- cloud pinyin words

  /** vs.cloudwords.example/words/<pinyin>[/<lat>/<lng>/all]: words for the whole input, best first; none for pinyin it can't split. */
  void cloudWords(Call c) throws Exception {
    String[] p = c.path.split("/");
    if (p.length < 3 || !p[1].equals("words")) {
      c.error(404, "no such path");
      return;
    }
    String input = p[2].toLowerCase();
    List<String> syllables = input.matches("[a-z']+") ? segment(input) : null;
    if (syllables == null) {
      c.json(200, new JSONObject().put("status", 200).put("type", "").put("words", new JSONArray()));
      return;
    }
    Set<String> found = new LinkedHashSet<>();
    String type = "";
    // Near a scene, its words that read as typed come first, marked with the scene's name.
    Scene scene = p.length >= 5 ? near(number(p[3]), number(p[4])) : null;
    if (scene != null) {
      for (String w : scene.words)
        if (String.join("'", syllables).equals(String.join("'", pinyinOf(w))))
          found.add(w);
      if (!found.isEmpty())
        type = scene.name;
    }
    JSONArray words = new JSONArray();
    for (String w : found)
      words.put(new JSONObject().put("ew", w).put("t", 2).put("l", input.length()));
    for (String w : lookup(syllables))
      if (found.add(w) && words.length() < MAX_WORDS)
        words.put(new JSONObject().put("ew", w).put("t", 1).put("l", input.length()));
    c.json(200, new JSONObject().put("status", 200).put("type", type).put("words", words));
  }

  /** Splits pinyin into syllables, at each apostrophe and into as few syllables as will do; null if it can't. */
  static List<String> segment(String input) {
    Map<String, List<Character>> table = syllables();
    List<String> all = new ArrayList<>();
    for (String part : input.split("'")) {
      if (part.isEmpty())
        continue;
      int n = part.length();
      int[] best = new int[n + 1];
      int[] cut = new int[n + 1];
      java.util.Arrays.fill(best, Integer.MAX_VALUE);
      best[0] = 0;
      for (int i = 0; i < n; i++)
        for (int j = n; j > i && best[i] != Integer.MAX_VALUE; j--)
          if (table.containsKey(part.substring(i, j)) && best[i] + 1 < best[j]) {
            best[j] = best[i] + 1;
            cut[j] = i;
          }
      if (best[n] == Integer.MAX_VALUE)
        return null;
      List<String> syllables = new ArrayList<>();
      for (int j = n; j > 0; j = cut[j])
        syllables.add(0, part.substring(cut[j], j));
      all.addAll(syllables);
    }
    return all.isEmpty() ? null : all;
  }

  /** The dictionary's words that read as the syllables, by frequency, after the likeliest sentence of words. */
  static List<String> lookup(List<String> syllables) {
    int n = syllables.size();
    // best[i][j]: the most frequent word for syllables i..j-1
    String[][] best = new String[n + 1][n + 1];
    int[][] freq = new int[n + 1][n + 1];
    List<String> whole = new ArrayList<>();
    Map<String, Integer> wholeFreq = new HashMap<>();
    for (int i = 0; i < n; i++)
      walk(syllables, i, i, CoreDictionary.trie.getBase()[0], new StringBuilder(), best, freq, whole, wholeFreq);
    // The sentence whose words are likeliest together, each word scored by its share of the counts.
    double[] score = new double[n + 1];
    int[] from = new int[n + 1];
    java.util.Arrays.fill(score, Double.NEGATIVE_INFINITY);
    score[0] = 0;
    for (int j = 1; j <= n; j++)
      for (int i = 0; i < j; i++)
        if (best[i][j] != null && score[i] > Double.NEGATIVE_INFINITY) {
          double s = score[i] + Math.log((freq[i][j] + 1) / 1e7);
          if (s > score[j]) {
            score[j] = s;
            from[j] = i;
          }
        }
    List<String> result = new ArrayList<>();
    if (score[n] > Double.NEGATIVE_INFINITY) {
      StringBuilder sentence = new StringBuilder();
      for (int j = n; j > 0; j = from[j])
        sentence.insert(0, best[from[j]][j]);
      result.add(sentence.toString());
    }
    whole.sort(Comparator.comparing(w -> -wholeFreq.get(w)));
    for (String w : whole)
      if (!result.contains(w))
        result.add(w);
    return result;
  }

  /** Follows the dictionary's trie through the characters that read as the syllables from start on. */
  private static void walk(List<String> syllables, int start, int at, int state, StringBuilder word, String[][] best,
      int[][] freq, List<String> whole, Map<String, Integer> wholeFreq) {
    if (at == syllables.size() || at - start >= 8)
      return;
    DoubleArrayTrie<CoreDictionary.Attribute> trie = CoreDictionary.trie;
    for (char c : syllables().getOrDefault(syllables.get(at), List.of())) {
      int next = trie.transition(c, state);
      if (next < 0)
        continue;
      word.append(c);
      CoreDictionary.Attribute attribute = trie.output(next);
      if (attribute != null) {
        int f = attribute.totalFrequency;
        if (best[start][at + 1] == null || f > freq[start][at + 1]) {
          best[start][at + 1] = word.toString();
          freq[start][at + 1] = f;
        }
        if (start == 0 && at + 1 == syllables.size()) {
          whole.add(word.toString());
          wholeFreq.put(word.toString(), f);
        }
      }
      walk(syllables, start, at + 1, next, word, best, freq, whole, wholeFreq);
      word.setLength(word.length() - 1);
    }
  }

  private static List<String> pinyinOf(String word) {
    List<String> syllables = new ArrayList<>();
    for (Pinyin p : HanLP.convertToPinyinList(word))
      syllables.add(p.getPinyinWithoutTone());
    return syllables;
  }

  // ---- scene words

  private static double number(String text) {
    try {
      return Double.parseDouble(text);
    } catch (NumberFormatException e) {
      return Double.NaN;
    }
  }

  /** The nearest scene within SCENE_RADIUS, or null. */
  private Scene near(double lat, double lng) {
    Scene nearest = null;
    double least = SCENE_RADIUS;
    for (Scene s : scenes) {
      double dLat = Math.toRadians(s.lat - lat), dLng = Math.toRadians(s.lng - lng);
      double a = Math.pow(Math.sin(dLat / 2), 2)
          + Math.cos(Math.toRadians(lat)) * Math.cos(Math.toRadians(s.lat)) * Math.pow(Math.sin(dLng / 2), 2);
      double km = 2 * 6371 * Math.asin(Math.sqrt(a));
      if (km <= least) {
        least = km;
        nearest = s;
      }
    }
    return nearest;
  }

  private static boolean validPoint(double lat, double lng) {
    return Math.abs(lat) <= 90 && Math.abs(lng) <= 180;
  }

  /** scenes.example/words/<lat>/<lng>[?md5=]: the scene's words, or 304 if the app holds them already. */
  void sceneWords(Call c) throws Exception {
    String[] p = c.path.split("/");
    if (p.length != 4 || !p[1].equals("words")) {
      c.error(404, "no such path");
      return;
    }
    double lat = number(p[2]), lng = number(p[3]);
    if (!validPoint(lat, lng)) {
      c.json(200, new JSONObject().put("status", 744).put("msg", "no such point"));
      return;
    }
    Scene scene = near(lat, lng);
    List<String> words = scene == null ? List.of() : scene.words;
    String md5 = AppServer.md5(String.join("\n", words).getBytes(StandardCharsets.UTF_8));
    if (md5.equals(c.query.get("md5")))
      c.json(200, new JSONObject().put("status", 304));
    else
      c.json(200, new JSONObject().put("status", 200).put("md5", md5).put("words", new JSONArray(words)));
  }

  /** POST https://cloud.example/words/<lat>/<lng> with ew=<word>&f=<scene>: adds the word to the scene there. */
  void upload(Call c) throws Exception {
    String[] p = c.path.split("/");
    if (!c.method.equals("POST") || p.length != 4 || !p[1].equals("words")) {
      c.error(404, "no such path");
      return;
    }
    double lat = number(p[2]), lng = number(p[3]);
    String word = c.form().getOrDefault("ew", "");
    if (!validPoint(lat, lng) || !word.matches("[\\u4e00-\\u9fa5]{1,16}")) {
      c.json(200, new JSONObject().put("status", 744).put("msg", "no such point or word"));
      return;
    }
    Scene scene = near(lat, lng);
    if (scene == null) {
      scene = new Scene("", lat, lng);
      scenes.add(scene);
    }
    if (!scene.words.contains(word))
      scene.words.add(word);
    c.json(200, new JSONObject().put("status", 200));
  }

  // ---- search

  private static synchronized TreeSet<String> dictionary() throws Exception {
    if (dictionaryWords == null) {
      dictionaryWords = new TreeSet<>();
      InputStream in = HanLP.class.getClassLoader().getResourceAsStream("data/dictionary/pinyin/pinyin.txt");
      try (BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8))) {
        for (String line; (line = r.readLine()) != null; ) {
          int eq = line.indexOf('=');
          if (eq > 1)
            dictionaryWords.add(line.substring(0, eq));
        }
      }
    }
    return dictionaryWords;
  }

  /** sugs.m.sm.cn/api?wd=<query>: ["query", [suggestions]] from past searches, hot searches and the dictionary. */
  void suggest(Call c) throws Exception {
    String query = c.need(c.query, "wd");
    Set<String> candidates = new LinkedHashSet<>(searches.keySet());
    JSONArray hot = search.getJSONArray("hot");
    for (int i = 0; i < hot.length(); i++)
      candidates.add(hot.getJSONObject(i).getString("title"));
    candidates.addAll(dictionary().subSet(query, query + Character.MAX_VALUE));
    searches.merge(query, 1, Integer::sum);
    List<String> matches = new ArrayList<>();
    for (String s : candidates)
      if (s.startsWith(query) && !s.equals(query))
        matches.add(s);
    matches.sort(Comparator.<String>comparingInt(s -> -searches.getOrDefault(s, 0))
        .thenComparingInt(s -> -CoreDictionary.getTermFrequency(s)));
    c.json(200, new JSONArray().put(query).put(new JSONArray(matches.subList(0, Math.min(10, matches.size())))));
  }

  /**
   * api.m.sm.cn/rest?method=tools.hot&start=<page> or &size=0: the hot searches, the most searched
   * first; each url is a search page's path, which the app puts after the search site.
   */
  void hot(Call c) throws Exception {
    if (!"tools.hot".equals(c.query.get("method"))) {
      c.error(404, "no such method");
      return;
    }
    JSONArray hot = search.getJSONArray("hot");
    List<JSONObject> list = new ArrayList<>();
    for (int i = 0; i < hot.length(); i++) {
      JSONObject h = hot.getJSONObject(i);
      String title = h.getString("title");
      list.add(new JSONObject().put("title", title).put("hot_flag", h.optInt("hot_flag"))
          .put("url", "s?q=" + URLEncoder.encode(title, StandardCharsets.UTF_8)));
    }
    list.sort(Comparator.comparingInt(h -> -searches.getOrDefault(h.optString("title"), 0)));
    int size = search.getInt("pageSize");
    int first = "0".equals(c.query.get("size")) ? 0 : (Integer.parseInt(c.query.getOrDefault("start", "1")) - 1) * size;
    int last = "0".equals(c.query.get("size")) ? list.size() : Math.min(list.size(), first + size);
    c.json(200, new JSONArray(first < last ? list.subList(Math.max(first, 0), last) : List.of()));
  }
}
