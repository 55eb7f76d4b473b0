package appserver;

import java.nio.charset.StandardCharsets;
import java.net.URLDecoder;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The shop API of the stand-in server (see AppServer), shop.example/a/*: accounts, points, quests,
 * purchases, the catalogue and the lottery. Every request is a GET whose parameters are signed the
 * way the app signs them: the values in key order, then a secret (the device id to register, the
 * start of the uid and end of the password to get a token, the token otherwise), through MD5.
 * Answers are {status, msg, data}; refusals carry the app's 7xx codes.
 */
final class Shop {
  private static final long HOUR = 3600_000L;

  /** A refusal, answered as {status: code, msg}. */
  private static final class Refusal extends RuntimeException {
    final int code;

    Refusal(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  private static final class User {
    String uid, passwd, did, name = "", token;
    long score;
    final Set<String> owned = new HashSet<>();
    LocalDate signedIn;
    int streak;
    final Set<String> questsDone = new HashSet<>();
    LocalDate questDay;
    int questScoreToday;
    final List<JSONObject> events = new ArrayList<>();
    double bestSpeed = -1;
  }

  private static final class Lottery {
    JSONObject item;
    long start, end, drawTime;
    int issued;
    List<String> luckNums;
    final Map<String, Entry> entries = new HashMap<>();
  }

  /** One user's part in a lottery. */
  private static final class Entry {
    int freeUsed, scoreUsed, shares;
    final List<String> nums = new ArrayList<>();
    final Set<String> accepted = new HashSet<>();
    String phone = "";
  }

  private final AppServer server;
  private final JSONObject config;
  private final Map<String, JSONObject> products = new LinkedHashMap<>();
  private final Map<String, String> productTypes = new HashMap<>();
  private final Map<String, Lottery> lotteries = new LinkedHashMap<>();
  private final Map<String, User> users = new HashMap<>();
  private final Map<String, User> usersByDevice = new HashMap<>();
  private int nextUid = 100001;
  private int nextEvent = 1;
  /** How far a test moved the lottery's clock on (AppServer.passHours). */
  long clockOffset;

  Shop(AppServer server) throws Exception {
    this.server = server;
    config = AppServer.readJson("shop.json");
    JSONArray list = config.getJSONArray("products");
    for (int i = 0; i < list.length(); i++)
      addProduct(list.getJSONObject(i));
    long now = System.currentTimeMillis();
    list = config.getJSONArray("lotteries");
    for (int i = 0; i < list.length(); i++) {
      JSONObject data = list.getJSONObject(i);
      Lottery l = new Lottery();
      l.start = now + data.getLong("startHours") * HOUR;
      l.end = now + data.getLong("endHours") * HOUR;
      l.drawTime = now + data.getLong("drawHours") * HOUR;
      String image = server.publish("downloads.storage.example/images", AppServer.read(data.getString("image")), ".png");
      l.item = copyWithout(data, "startHours", "endHours", "drawHours", "image").put("image_url", image);
      l.item.getJSONObject("ext").put("start", l.start).put("end", l.end).put("lottery_time", l.drawTime)
          .put("image_url", image).put("image_url1", image);
      lotteries.put(data.getString("_id"), l);
    }
  }

  /** Builds a catalogue item from its data, publishing its files under the md5 of their content. */
  private void addProduct(JSONObject data) throws Exception {
    String type = data.getString("type");
    JSONObject item = copyWithout(data, "type", "package", "file", "image", "pack");
    JSONObject ext = item.getJSONObject("ext");
    if (type.equals("themes_info")) {
      String dir = data.getString("package");
      byte[] pkg = AppServer.zip(dir, Map.of());
      String thumb = server.publish("downloads.storage.example/images", AppServer.read(dir + "/thumb.png"), ".png");
      putFile(ext, server.publish("downloads.storage.example/themes", pkg, ".octh"), pkg);
      item.put("image_url", thumb);
      ext.put("thumb_url", thumb).put("sharing_image_url", thumb).put("update_ms", item.getLong("crt_ms"));
    } else if (type.equals("music_keyboard")) {
      byte[] file = AppServer.read(data.getString("file"));
      putFile(ext, server.publish("downloads.storage.example/music", file, ".okm"), file);
      item.put("image_url", server.publish("downloads.storage.example/images", AppServer.read(data.getString("image")), ".png"));
    } else {
      // A GIF pack: each GIF and the zip of them are named by the md5 of their content.
      String dir = data.getString("pack");
      Map<String, String> names = new HashMap<>();
      JSONArray gifs = new JSONArray();
      for (java.io.File f : AppServer.listFiles(new java.io.File(AppServer.DATA, dir))) {
        String url = server.publish("cdn.example/gifs", java.nio.file.Files.readAllBytes(f.toPath()), ".gif");
        names.put(f.getName(), url.substring(url.lastIndexOf('/') + 1));
        // The app's GIF names are "<pack>_<file>": the keyboard's GIF panel and the preview read
        // the file (the zip's entry, served on its own too) after the "_".
        gifs.put(new java.io.File(dir).getName() + "_" + names.get(f.getName()));
        if (!ext.has("imgurl"))
          ext.put("imgurl", url);
      }
      byte[] zip = AppServer.zip(dir, names);
      ext.put("zipurl", server.publish("cdn.example/gifs", zip, ".zip")).put("size", zip.length).put("list", gifs);
    }
    products.put(item.getString("_id"), item);
    productTypes.put(item.getString("_id"), type);
  }

  private static void putFile(JSONObject ext, String url, byte[] data) throws Exception {
    ext.put("url", url).put("size", data.length).put("key", AppServer.md5(data));
  }

  private static JSONObject copyWithout(JSONObject source, String... keys) throws Exception {
    JSONObject copy = new JSONObject(source.toString());
    for (String key : keys)
      copy.remove(key);
    return copy;
  }

  void handle(Call c) throws Exception {
    if (!c.method.equals("GET") || !c.path.startsWith("/a/")) {
      c.error(404, "no such path");
      return;
    }
    try {
      JSONObject answer = answer(c, c.path.substring(3), c.query);
      if (answer == null)
        c.error(404, "no such path");
      else
        c.json(200, answer.put("status", 200).put("msg", "ok"));
    } catch (Refusal r) {
      c.json(200, new JSONObject().put("status", r.code).put("msg", r.getMessage()));
    }
  }

  private JSONObject answer(Call c, String api, Map<String, String> q) throws Exception {
    if (api.equals("register"))
      return register(c, q);
    if (api.equals("get_token"))
      return token(c, q);
    User u = users.get(q.get("uid"));
    if (u == null)
      throw new Refusal(702, "unknown user");
    verify(q, u.token, 700);
    long now = System.currentTimeMillis() + clockOffset;
    switch (api) {
      case "user":
        return data(new JSONObject().put("did", u.did).put("score", u.score).put("name", u.name)
            .put("signInToday", today().equals(u.signedIn)).put("continuousSignInDay", streak(u)));
      case "sign_in":
        return signIn(u);
      case "update_quest":
        return quest(c, u, q);
      case "share_url":
        return data(new JSONObject().put("url", "http://share.example/invite/" + u.uid));
      case "buy":
        return buy(c, u, q);
      case "product":
        return product(u, q, now);
      case "luck_draw":
        return luckDraw(u, q, now);
      case "take_a_draw":
      case "add_a_draw":
      case "get_prize":
        return draw(c, api, u, q, now);
      case "draw_record":
        return drawRecord(u, q, now);
      case "event_log":
        return eventLog(u, q);
      case "add_today_speed":
        addSpeed(u, c.need(q, "data"));
        return percent(u);
      case "query_user_percent":
        return percent(u);
      default:
        return null;
    }
  }

  private static JSONObject data(Object data) throws Exception {
    return new JSONObject().put("data", data);
  }

  /** Checks the signature the app computes: the parameter values in key order, the secret, MD5. */
  private static void verify(Map<String, String> q, String secret, int refusal) {
    StringBuilder signed = new StringBuilder();
    for (Map.Entry<String, String> e : new TreeMap<>(q).entrySet())
      if (!e.getKey().equals("signature"))
        signed.append(e.getValue());
    signed.append(secret);
    if (secret == null || !q.containsKey("timestamp")
        || !AppServer.md5(signed.toString().getBytes(StandardCharsets.UTF_8)).equals(q.get("signature")))
      throw new Refusal(refusal, "bad signature");
  }

  private static LocalDate today() {
    return Instant.ofEpochMilli(System.currentTimeMillis()).atZone(ZoneId.systemDefault()).toLocalDate();
  }

  // ---- accounts and points

  private JSONObject register(Call c, Map<String, String> q) throws Exception {
    String did = c.need(q, "did");
    verify(q, did, 700);
    User u = usersByDevice.get(did);
    if (u == null) {
      u = new User();
      u.uid = "u" + nextUid++;
      u.passwd = server.randomHex(4);
      u.did = did;
      users.put(u.uid, u);
      usersByDevice.put(did, u);
      addScore(u, config.getInt("newUserScore"), "register", "新用户奖励");
    }
    if (q.containsKey("name"))
      u.name = q.get("name");
    return data(new JSONObject().put("uid", u.uid).put("passwd", u.passwd));
  }

  private JSONObject token(Call c, Map<String, String> q) throws Exception {
    User u = users.get(c.need(q, "uid"));
    if (u == null)
      throw new Refusal(702, "unknown user");
    // 705, not 700: the app answers 700 by asking for a token again.
    if (!u.passwd.equals(q.get("passwd")))
      throw new Refusal(705, "wrong password");
    verify(q, u.uid.substring(0, 5) + u.passwd.substring(u.passwd.length() - 3), 705);
    // The token in force is given again, so screens that log in at once (the expression market's
    // two lists) share it rather than void each other's.
    if (u.token == null)
      u.token = server.randomHex(8);
    return data(new JSONObject().put("token", u.token));
  }

  private void addScore(User u, long score, String event, String message) throws Exception {
    u.score += score;
    u.events.add(new JSONObject().put("id", nextEvent++).put("event", event).put("datetime", System.currentTimeMillis())
        .put("msg", message).put("score", (score >= 0 ? "+" : "") + score).put("currentScore", u.score));
  }

  private int streak(User u) {
    return u.signedIn != null && !u.signedIn.isBefore(today().minusDays(1)) ? u.streak : 0;
  }

  private JSONObject signIn(User u) throws Exception {
    if (today().equals(u.signedIn))
      throw new Refusal(741, "signed in today");
    u.streak = streak(u) + 1;
    u.signedIn = today();
    int award = config.getInt("signInScore");
    addScore(u, award, "sign_in", "每日签到");
    return data(new JSONObject().put("done", true).put("score", award).put("scoreAdded", true)
        .put("totalScore", u.score).put("continuousSignInDay", u.streak));
  }

  /** A once-only quest, or the typing quest: score for each full batch of typed words, up to a daily limit. */
  private JSONObject quest(Call c, User u, Map<String, String> q) throws Exception {
    String qid = c.need(q, "qid");
    JSONObject quest = config.getJSONObject("quests").optJSONObject(qid);
    if (quest == null)
      throw new Refusal(713, "no such quest");
    boolean add = !"false".equals(q.get("auto_add_score"));
    int award;
    int left = 0;
    boolean done;
    if (quest.optBoolean("once")) {
      if (u.questsDone.contains(qid))
        throw new Refusal(711, "quest done");
      u.questsDone.add(qid);
      award = quest.getInt("score");
      done = true;
    } else {
      if (!today().equals(u.questDay)) {
        u.questDay = today();
        u.questScoreToday = 0;
      }
      int limit = quest.getInt("dailyLimit");
      if (u.questScoreToday >= limit)
        throw new Refusal(745, "daily limit reached");
      int words = Integer.parseInt(q.getOrDefault("wcount", "0"));
      int batch = quest.getInt("words");
      award = Math.min(words / batch * quest.getInt("score"), limit - u.questScoreToday);
      left = words % batch;
      u.questScoreToday += award;
      done = u.questScoreToday >= limit;
    }
    if (add && award > 0)
      addScore(u, award, "quest", quest.getString("name"));
    return data(new JSONObject().put("done", done).put("score", award).put("scoreAdded", add && award > 0)
        .put("totalScore", u.score).put("rcount", left));
  }

  private JSONObject buy(Call c, User u, Map<String, String> q) throws Exception {
    String pid = c.need(q, "pid");
    JSONObject item = products.get(pid);
    if (item == null)
      throw new Refusal(404, "no such product");
    if (!u.owned.contains(pid)) {
      if (!item.optBoolean("onsale"))
        throw new Refusal(713, "not on sale");
      int price = (int) (item.optInt("price") * item.optInt("discount", 10) / 10.0);
      if (u.score < price)
        throw new Refusal(731, "not enough points");
      addScore(u, -price, "buy", "兑换" + item.getJSONObject("ext").optString("name"));
      u.owned.add(pid);
    }
    return data(new JSONObject().put("score", u.score));
  }

  private JSONObject eventLog(User u, Map<String, String> q) throws Exception {
    int count = Integer.parseInt(q.getOrDefault("count", "51"));
    long stamp = Long.parseLong(q.getOrDefault("stamp", "0"));
    boolean after = "true".equals(q.get("after"));
    JSONArray list = new JSONArray();
    for (int i = u.events.size() - 1; i >= 0 && list.length() < count; i--) {
      JSONObject e = u.events.get(i);
      // The app pages by the datetime of the first or last event it holds.
      long time = e.getLong("datetime");
      if ((q.containsKey("event") && !q.get("event").equals(e.getString("event")))
          || (stamp > 0 && (after ? time <= stamp : time >= stamp)))
        continue;
      list.put(e);
    }
    return data(list);
  }

  private void addSpeed(User u, String text) throws Exception {
    JSONArray days;
    try {
      days = new JSONObject(text).getJSONArray("data");
    } catch (Exception e) {
      throw new Refusal(400, "data is no {data:[...]}");
    }
    for (int i = 0; i < days.length(); i++)
      u.bestSpeed = Math.max(u.bestSpeed, days.getJSONObject(i).optDouble("speed", 0));
  }

  /** The share of typists with a speed on record that this user is faster than. */
  private JSONObject percent(User u) throws Exception {
    int typists = 0, slower = 0;
    for (User other : users.values()) {
      if (other.bestSpeed < 0)
        continue;
      typists++;
      if (u.bestSpeed >= 0 && other.bestSpeed < u.bestSpeed)
        slower++;
    }
    return new JSONObject().put("percent", String.format("%.1f%%", typists == 0 ? 0.0 : slower * 100.0 / typists));
  }

  // ---- the catalogue

  private JSONObject product(User u, Map<String, String> q, long now) throws Exception {
    String type = q.getOrDefault("type", "");
    if (type.equals("luck_draw"))
      return luckDraw(u, q, now);
    int count = Integer.parseInt(q.getOrDefault("count", "50"));
    int version = Integer.parseInt(q.getOrDefault("version", String.valueOf(Integer.MAX_VALUE)));
    long stamp = Long.parseLong(q.getOrDefault("stamp", "0"));
    boolean after = "true".equals(q.get("after"));
    // The app encodes the category once itself, so it arrives encoded once more.
    String category = q.containsKey("category") ? URLDecoder.decode(q.get("category"), StandardCharsets.UTF_8) : null;
    String keyword = q.getOrDefault("scount", "false");
    List<JSONObject> items = new ArrayList<>();
    for (JSONObject item : products.values()) {
      JSONObject ext = item.getJSONObject("ext");
      long created = item.getLong("crt_ms");
      if (!productTypes.get(item.getString("_id")).equals(type) || ext.optInt("version", 0) > version
          || (category != null && !category.equals(ext.optString("category")))
          || (type.equals("gif") && !keyword.equals("false") && !keyword.equals("true")
              && !(item.optString("title").contains(keyword) || ext.optString("name").contains(keyword)))
          || (stamp > 0 && (after ? created <= stamp : created >= stamp)))
        continue;
      JSONObject copy = new JSONObject(item.toString());
      if ("true".equals(q.get("tag_buy")))
        copy.put("buy", u.owned.contains(item.getString("_id")));
      if (type.equals("gif"))
        copy.getJSONObject("ext").put("count", server.downloads(ext.getString("zipurl")));
      items.add(project(copy, q.get("fields")));
    }
    items.sort((a, b) -> Long.compare(b.optLong("crt_ms"), a.optLong("crt_ms")));
    JSONObject answer = data(new JSONArray(items.subList(0, Math.min(count, items.size()))));
    if (type.equals("themes_info"))
      answer.put("sort", config.getJSONArray("themeCategories"));
    return answer;
  }

  /** Keeps the listed fields; "ext.x", or a name only ext holds, is kept inside ext. */
  private static JSONObject project(JSONObject item, String fields) throws Exception {
    if (fields == null)
      return item;
    JSONObject out = new JSONObject();
    JSONObject ext = item.optJSONObject("ext");
    for (String field : fields.split(",")) {
      String f = field.trim();
      String inExt = f.startsWith("ext.") ? f.substring(4) : item.has(f) ? null : f;
      if (inExt == null)
        out.put(f, item.get(f));
      else if (ext != null && ext.has(inExt)) {
        if (!out.has("ext"))
          out.put("ext", new JSONObject());
        out.getJSONObject("ext").put(inExt, ext.get(inExt));
      }
    }
    return out;
  }

  // ---- the lottery

  private Entry entry(Lottery l, User u) {
    return l.entries.computeIfAbsent(u.uid, k -> new Entry());
  }

  private int freeLeft(Lottery l, Entry e) {
    return l.item.optInt("free_limit", 1) + e.shares - e.freeUsed;
  }

  /** Draws the winning numbers among those handed out, once the draw time has come. */
  private void drawIfDue(Lottery l, long now) throws Exception {
    if (l.luckNums != null || now < l.drawTime)
      return;
    List<String> all = new ArrayList<>();
    for (Entry e : l.entries.values())
      all.addAll(e.nums);
    Collections.shuffle(all, new java.util.Random(now));
    l.luckNums = new ArrayList<>(all.subList(0, Math.min(all.size(), l.item.getJSONObject("ext").optInt("prize_count", 1))));
  }

  private JSONObject lotteryItem(Lottery l, User u, long now) throws Exception {
    drawIfDue(l, now);
    Entry e = entry(l, u);
    JSONObject item = new JSONObject(l.item.toString()).put("left_times", freeLeft(l, e)).put("score_count", e.scoreUsed)
        .put("share_count", e.shares).put("over", now > l.end).put("phone", e.phone);
    item.getJSONObject("ext").put("count", l.issued);
    if (l.luckNums != null)
      item.getJSONObject("ext").put("luckNums", new JSONArray(l.luckNums));
    return item;
  }

  private JSONObject luckDraw(User u, Map<String, String> q, long now) throws Exception {
    int count = Integer.parseInt(q.getOrDefault("count", "5"));
    JSONArray list = new JSONArray();
    for (Lottery l : lotteries.values())
      if (list.length() < count)
        list.put(lotteryItem(l, u, now));
    return data(list).put("current_time", now);
  }

  private JSONObject drawRecord(User u, Map<String, String> q, long now) throws Exception {
    JSONArray list = new JSONArray();
    for (Lottery l : lotteries.values()) {
      Entry e = entry(l, u);
      if (e.nums.isEmpty())
        continue;
      JSONObject item = lotteryItem(l, u, now);
      JSONArray nums = new JSONArray();
      for (String n : e.nums)
        nums.put(new JSONObject().put("num", n).put("lucky", l.luckNums != null && l.luckNums.contains(n))
            .put("accept", e.accepted.contains(n)));
      list.put(project(item.put("myNums", nums).put("nums", nums), q.get("fields")));
    }
    return data(list).put("current_time", now);
  }

  private JSONObject draw(Call c, String api, User u, Map<String, String> q, long now) throws Exception {
    Lottery l = lotteries.get(c.need(q, "pid"));
    if (l == null)
      throw new Refusal(404, "no such lottery");
    drawIfDue(l, now);
    Entry e = entry(l, u);
    if (api.equals("get_prize")) {
      String phone = c.need(q, "phone");
      List<String> won = new ArrayList<>(e.nums);
      won.retainAll(l.luckNums == null ? List.of() : l.luckNums);
      if (won.isEmpty())
        throw new Refusal(721, "no winning number");
      if (e.accepted.containsAll(won))
        throw new Refusal(711, "prize taken");
      e.accepted.addAll(won);
      e.phone = phone;
      addScore(u, 0, "prize", "领取奖品 " + l.item.getJSONObject("ext").optString("prize"));
      return data(new JSONObject());
    }
    if (now < l.start)
      throw new Refusal(754, "not started");
    if (now > l.end || l.luckNums != null)
      throw new Refusal(753, "ended");
    if (api.equals("add_a_draw")) {
      if (e.shares >= l.item.optInt("share_limit"))
        throw new Refusal(751, "share limit reached");
      e.shares++;
      return data(new JSONObject().put("count", freeLeft(l, e)).put("share_count", e.shares)
          .put("share_limit", l.item.optInt("share_limit")));
    }
    int count = Integer.parseInt(q.getOrDefault("count", "1"));
    boolean byScore = "scoredraw".equals(q.get("costtype"));
    // The app takes all its free entries at once with count 0.
    if (!byScore && count == 0)
      count = Math.max(freeLeft(l, e), 1);
    if (count < 1)
      throw new Refusal(400, "count below 1");
    if (l.issued + count > l.item.getJSONObject("ext").optInt("top", Integer.MAX_VALUE))
      throw new Refusal(751, "no numbers left");
    if (byScore) {
      if (e.scoreUsed + count > l.item.optInt("score_limit"))
        throw new Refusal(751, "score entries used up");
      int cost = l.item.optInt("price") * count;
      if (u.score < cost)
        throw new Refusal(731, "not enough points");
      addScore(u, -cost, "draw", "抽奖 " + l.item.optString("title"));
      e.scoreUsed += count;
    } else {
      if (freeLeft(l, e) < count)
        throw new Refusal(752, "joined already");
      e.freeUsed += count;
    }
    List<String> numbers = new ArrayList<>();
    for (int i = 0; i < count; i++)
      numbers.add(String.valueOf(100000 + ++l.issued));
    e.nums.addAll(numbers);
    return data(new JSONObject().put("winNo", String.join(",", numbers))
        .put("count", byScore ? l.item.optInt("score_limit") - e.scoreUsed : freeLeft(l, e)));
  }
}
