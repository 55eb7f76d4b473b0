package appserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Stand-in for the app's servers, which can't be had: one small HTTP and HTTPS server on the JDK's
 * com.sun.net.httpserver, with the state a real one keeps (accounts, points, purchases, lottery
 * numbers, scene words, backups, posted feedback and crash logs), serving every host the app
 * names. Its catalogue (themes, music keyboards, GIF packs, lotteries, updates, scenes, hot
 * searches) comes from the data files in stubs/appserver/data; the cloud pinyin words and search
 * suggestions from HanLP's dictionary, which the engine's stand-in uses too.
 *
 * <p>The app's hosts resolve to this machine through the hosts file the JVM reads
 * (-Djdk.net.hosts.file, which the build writes from stubs/appserver/hosts with a loopback address
 * of its own); the server answers on ports 80 and 443 of that address. HTTPS uses the test key in
 * stubs/appserver/tls, which the JVM trusts through -Djavax.net.ssl.trustStore. Tests start and
 * stop it; each start begins with fresh state.
 */
public final class AppServer {
  static final File DATA = new File(System.getProperty("appserver.data", "stubs/appserver/data"));
  private static final String TLS_PASSWORD = "appserver";

  private final HttpServer http;
  private final HttpsServer https;
  private final Shop shop;
  private final Words words;
  /** Files by their name, the md5 of their content and an extension. */
  private final Map<String, byte[]> files = new HashMap<>();
  /** How often each file was fetched whole or from its start. */
  private final Map<String, Integer> downloads = new HashMap<>();
  private final Map<String, JSONObject> updates = new LinkedHashMap<>();
  /** Uploaded backups by their soleid. */
  private final Map<String, byte[]> backups = new HashMap<>();
  /** What was posted to each sink (feedback, crash log), by host and path. */
  private final Map<String, List<String>> received = new HashMap<>();
  /** Failures a test asked for, by the host and path prefix they hit once. */
  private final Map<String, Integer> failures = new LinkedHashMap<>();
  private final SecureRandom random = new SecureRandom();

  private AppServer(InetAddress address) throws Exception {
    JSONObject list = readJson("updates.json");
    for (String cat : list.keySet()) {
      JSONObject entry = list.getJSONObject(cat);
      String file = entry.getString("file");
      entry.put("url", publish("update.example/" + cat, read(file), file.substring(file.lastIndexOf('.'))));
      updates.put(cat, entry);
    }
    shop = new Shop(this);
    words = new Words();

    http = HttpServer.create(new InetSocketAddress(address, 80), 0);
    https = HttpsServer.create(new InetSocketAddress(address, 443), 0);
    https.setHttpsConfigurator(new HttpsConfigurator(tls()));
    http.createContext("/", this::handle);
    https.createContext("/", this::handle);
  }

  /** Starts a server with fresh state on the address the JVM's hosts file gives the app's hosts. */
  public static AppServer start() throws Exception {
    AppServer server = new AppServer(address());
    server.http.start();
    server.https.start();
    return server;
  }

  public void stop() {
    http.stop(0);
    https.stop(0);
  }

  /**
   * The next request to a path under that prefix (host and path, e.g. "shop.example/a/buy") gets
   * that code instead of its answer: a 7xx code as the {status, msg} the app's APIs use, any other
   * as that HTTP status.
   */
  public synchronized void failNext(String hostAndPath, int code) {
    failures.put(hostAndPath, code);
  }

  /** Moves the shop's clock that many hours on, so that a test sees a lottery end and its draw. */
  public synchronized void passHours(long hours) {
    shop.clockOffset += hours * 3600_000L;
  }

  /** What was posted to a sink (feedback, crash log), as JSON texts, oldest first. */
  public synchronized List<String> received(String hostAndPath) {
    return new ArrayList<>(received.getOrDefault(hostAndPath, List.of()));
  }

  private static InetAddress address() throws IOException {
    String hosts = System.getProperty("jdk.net.hosts.file");
    if (hosts == null)
      throw new IllegalStateException("-Djdk.net.hosts.file must name the hosts file (see stubs/appserver/hosts)");
    for (String line : Files.readAllLines(new File(hosts).toPath())) {
      String[] f = line.trim().split("\\s+");
      if (f.length > 1 && Arrays.asList(f).contains("shop.example")) {
        // The JVM reads the hosts file through an interruptible channel, so a lookup on a thread
        // the app interrupts (a cancelled AsyncTask) fails where a device's resolver answers; the
        // hosts are looked up here once, and the JVM keeps the answers.
        for (int i = 1; i < f.length; i++)
          InetAddress.getByName(f[i]);
        return InetAddress.getByAddress(InetAddress.getByName(f[0]).getAddress());
      }
    }
    throw new IllegalStateException(hosts + " names no address for the app's hosts");
  }

  private static SSLContext tls() throws Exception {
    KeyStore store = KeyStore.getInstance("PKCS12");
    try (InputStream in = new FileInputStream(new File(DATA.getParentFile(), "tls/server.p12"))) {
      store.load(in, TLS_PASSWORD.toCharArray());
    }
    KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    keys.init(store, TLS_PASSWORD.toCharArray());
    SSLContext context = SSLContext.getInstance("TLS");
    context.init(keys.getKeyManagers(), null, null);
    return context;
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      Call call = new Call(exchange);
      try {
        Integer failure = takeFailure(call.host + call.path);
        if (failure == null)
          route(call);
        else if (failure >= 700 && failure < 800)
          call.json(200, new JSONObject().put("status", failure).put("msg", "failure " + failure));
        else
          call.error(failure, "failure " + failure);
      } catch (Call.BadRequest e) {
        call.error(400, e.getMessage());
      } catch (Exception e) {
        e.printStackTrace();
        call.error(500, String.valueOf(e));
      }
    } finally {
      exchange.close();
    }
  }

  private Integer takeFailure(String hostAndPath) {
    for (String prefix : failures.keySet())
      if (hostAndPath.startsWith(prefix))
        return failures.remove(prefix);
    return null;
  }

  private void route(Call c) throws Exception {
    switch (c.host) {
      case "shop.example":
        shop.handle(c);
        return;
      case "vs.cloudwords.example":
        words.cloudWords(c);
        return;
      case "scenes.example":
        words.sceneWords(c);
        return;
      case "cloud.example":
        words.upload(c);
        return;
      case "sugs.m.sm.cn":
        words.suggest(c);
        return;
      case "api.m.sm.cn":
        words.hot(c);
        return;
      case "sync.example":
        sync(c);
        return;
      case "api.example":
      case "log.example":
        sink(c);
        return;
      case "update.example":
        if (c.path.equals("/ime/check_update")) {
          checkUpdate(c);
          return;
        }
        break;
      case "downloads.storage.example":
        // The engine file under its fixed name: the newest one of that directory's category.
        String[] p = c.path.split("/");
        if (p.length == 4 && p[1].equals("repository") && updates.containsKey(p[2])
            && p[3].equals("py_gbk_level1_96k_digit.le")) {
          String url = updates.get(p[2]).getString("url");
          c.file(files.get(url.substring(url.lastIndexOf('/') + 1)), "application/octet-stream");
          return;
        }
        break;
      default:
        break;
    }
    download(c);
  }

  // ---- files

  /** Serves a file by its name, which the last path segment gives, from any download host. */
  private void download(Call c) throws IOException {
    String name = c.path.substring(c.path.lastIndexOf('/') + 1);
    byte[] data = files.get(name);
    if (data == null || !c.method.equals("GET")) {
      c.error(404, "no such file: " + c.host + c.path);
      return;
    }
    String range = c.header("Range");
    if (range == null || range.trim().startsWith("bytes=0-"))
      downloads.merge(name, 1, Integer::sum);
    String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
        : name.endsWith(".json") || name.endsWith(".okm") ? "application/json" : "application/octet-stream";
    c.file(data, type);
  }

  /** Stores a file under the md5 of its content; returns its URL without a scheme, as items carry it. */
  String publish(String hostAndDir, byte[] data, String extension) {
    String name = md5(data) + extension;
    files.put(name, data);
    return hostAndDir + "/" + name;
  }

  int downloads(String url) {
    return downloads.getOrDefault(url.substring(url.lastIndexOf('/') + 1), 0);
  }

  static byte[] read(String path) throws IOException {
    return Files.readAllBytes(new File(DATA, path).toPath());
  }

  static JSONObject readJson(String path) throws Exception {
    return new JSONObject(new JSONTokener(new String(read(path), StandardCharsets.UTF_8)));
  }

  /** The files of a folder of the data, zipped in name order with fixed times, so the same files give the same md5. */
  static byte[] zip(String dir, Map<String, String> rename) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (ZipOutputStream zip = new ZipOutputStream(out)) {
      File root = new File(DATA, dir);
      for (File f : listFiles(root)) {
        String name = root.toPath().relativize(f.toPath()).toString().replace(File.separatorChar, '/');
        ZipEntry entry = new ZipEntry(rename.getOrDefault(name, name));
        entry.setTime(946684800000L);
        zip.putNextEntry(entry);
        zip.write(Files.readAllBytes(f.toPath()));
        zip.closeEntry();
      }
    }
    return out.toByteArray();
  }

  static List<File> listFiles(File dir) {
    List<File> all = new ArrayList<>();
    File[] children = dir.listFiles();
    if (children == null)
      return all;
    Arrays.sort(children);
    for (File f : children) {
      if (f.isDirectory())
        all.addAll(listFiles(f));
      else
        all.add(f);
    }
    return all;
  }

  static String md5(byte[] data) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(data))
        hex.append(String.format("%02x", b & 0xff));
      return hex.toString();
    } catch (Exception e) {
      throw new IllegalStateException(e);
    }
  }

  String randomHex(int bytes) {
    byte[] b = new byte[bytes];
    random.nextBytes(b);
    StringBuilder hex = new StringBuilder();
    for (byte x : b)
      hex.append(String.format("%02x", x & 0xff));
    return hex.toString();
  }

  // ---- update checks

  /** update.example/ime/check_update?cat=&time=: the category's newest file if it is newer than time, else {}. */
  private void checkUpdate(Call c) throws Exception {
    long time;
    try {
      time = Long.parseLong(c.need(c.query, "time"));
    } catch (NumberFormatException e) {
      throw new Call.BadRequest("time is no number");
    }
    JSONObject entry = updates.get(c.need(c.query, "cat"));
    JSONObject answer = new JSONObject();
    if (entry != null && entry.getLong("time") > time) {
      String url = entry.getString("url");
      answer.put("time", entry.getLong("time")).put("url", url).put("desc", entry.getString("desc"))
          .put("key", url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.')))
          .put("version", entry.getInt("version"));
    }
    c.json(200, answer);
  }

  // ---- cloud backup

  /** sync.example/dv/<soleid>_<new|old>/data/w: POST stores the uploaded zip, GET gives it back. */
  private void sync(Call c) throws Exception {
    String[] p = c.path.split("/");
    if (p.length != 5 || !p[1].equals("dv") || !p[3].equals("data") || !p[4].equals("w")
        || !p[2].matches("\\w*_(new|old)")) {
      c.error(404, "no such path");
      return;
    }
    String id = p[2].substring(0, p[2].lastIndexOf('_'));
    if (c.method.equals("POST")) {
      byte[] data = c.part("data");
      if (data == null || data.length == 0)
        throw new Call.BadRequest("no data part");
      if (!backups.containsKey(id))
        id = randomHex(8);
      backups.put(id, data);
      c.json(200, new JSONObject().put("status", 200).put("soleid", id));
    } else if (backups.containsKey(id)) {
      c.send(200, "application/zip", backups.get(id));
    } else {
      c.error(404, "no backup for " + id);
    }
  }

  // ---- feedback and crash logs

  /** api.example/1/feedback/send (a form) and log.example/log (JSON): keeps what was posted. */
  private void sink(Call c) throws IOException {
    String key = c.host + c.path;
    JSONObject posted;
    if (!c.method.equals("POST") || !(key.equals("api.example/1/feedback/send") || key.equals("log.example/log"))) {
      c.error(404, "no such path");
      return;
    }
    if (c.host.equals("api.example")) {
      Map<String, String> form = c.form();
      c.need(form, "text");
      posted = new JSONObject(form);
    } else {
      try {
        posted = new JSONObject(c.text());
      } catch (Exception e) {
        throw new Call.BadRequest("no JSON object");
      }
    }
    received.computeIfAbsent(key, k -> new ArrayList<>()).add(posted.toString());
    c.json(200, new JSONObject());
  }
}
