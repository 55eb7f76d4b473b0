package appserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/** One request to the stand-in server (see AppServer) and the means to answer it. */
final class Call {
  /** A request the server refuses with HTTP 400. */
  static final class BadRequest extends RuntimeException {
    BadRequest(String message) {
      super(message);
    }
  }

  private static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d*)");

  final HttpExchange exchange;
  final String method;
  /** The host the client asked for, without a port. */
  final String host;
  /** The decoded path. */
  final String path;
  final Map<String, String> query;
  final byte[] body;

  Call(HttpExchange exchange) throws IOException {
    this.exchange = exchange;
    method = exchange.getRequestMethod();
    String h = exchange.getRequestHeaders().getFirst("Host");
    host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase(Locale.ROOT);
    path = exchange.getRequestURI().getPath();
    query = parseForm(exchange.getRequestURI().getRawQuery());
    try (InputStream in = exchange.getRequestBody()) {
      body = in.readAllBytes();
    }
  }

  static Map<String, String> parseForm(String raw) {
    Map<String, String> map = new HashMap<>();
    if (raw == null || raw.isEmpty())
      return map;
    for (String pair : raw.split("&")) {
      int eq = pair.indexOf('=');
      String key = eq < 0 ? pair : pair.substring(0, eq);
      String value = eq < 0 ? "" : pair.substring(eq + 1);
      map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
    }
    return map;
  }

  String header(String name) {
    return exchange.getRequestHeaders().getFirst(name);
  }

  /** The body decoded in the charset its Content-Type names, else UTF-8. */
  String text() {
    String type = header("Content-Type");
    Matcher m = type == null ? null : Pattern.compile("charset=([\\w-]+)", Pattern.CASE_INSENSITIVE).matcher(type);
    Charset charset = m != null && m.find() ? Charset.forName(m.group(1)) : StandardCharsets.UTF_8;
    return new String(body, charset);
  }

  /** The url-encoded form the body holds. */
  Map<String, String> form() {
    return parseForm(new String(body, StandardCharsets.ISO_8859_1));
  }

  /** The named parameter, else a 400 answer. */
  String need(Map<String, String> params, String name) {
    String value = params.get(name);
    if (value == null || value.isEmpty())
      throw new BadRequest("missing " + name);
    return value;
  }

  /** The content of the first multipart part of that name, or null. */
  byte[] part(String name) {
    String type = header("Content-Type");
    Matcher m = type == null ? null : Pattern.compile("boundary=([^;\\s]+)").matcher(type);
    if (m == null || !m.find())
      return null;
    byte[] delimiter = ("--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1);
    int start = indexOf(body, delimiter, 0);
    while (start >= 0) {
      int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      if (headEnd < 0)
        return null;
      String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
      int next = indexOf(body, ("\r\n--" + m.group(1)).getBytes(StandardCharsets.ISO_8859_1), headEnd + 4);
      if (next < 0)
        return null;
      if (head.matches("(?is).*content-disposition:\\s*form-data;\\s*name=\"" + Pattern.quote(name) + "\".*")) {
        byte[] content = new byte[next - headEnd - 4];
        System.arraycopy(body, headEnd + 4, content, 0, content.length);
        return content;
      }
      start = next + 2;
    }
    return null;
  }

  private static int indexOf(byte[] data, byte[] sought, int from) {
    outer:
    for (int i = from; i <= data.length - sought.length; i++) {
      for (int j = 0; j < sought.length; j++)
        if (data[i + j] != sought[j])
          continue outer;
      return i;
    }
    return -1;
  }

  void send(int status, String type, byte[] data) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", type);
    exchange.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(data);
    }
  }

  /** JSON text (an object or an array) under that HTTP status. */
  void json(int status, Object json) throws IOException {
    send(status, "application/json; charset=UTF-8", json.toString().getBytes(StandardCharsets.UTF_8));
  }

  /** An HTTP error with the {code, msg} body the clients read. */
  void error(int status, String message) throws IOException {
    json(status, new JSONObject(Map.of("code", status, "msg", message)));
  }

  /** A file, whole or the part a Range header asks for. */
  void file(byte[] data, String type) throws IOException {
    exchange.getResponseHeaders().set("Accept-Ranges", "bytes");
    String range = header("Range");
    Matcher m = range == null ? null : RANGE.matcher(range.trim());
    if (m == null || !m.matches()) {
      send(200, type, data);
      return;
    }
    long first = Long.parseLong(m.group(1));
    long last = m.group(2).isEmpty() ? data.length - 1 : Math.min(Long.parseLong(m.group(2)), data.length - 1);
    if (first >= data.length || first > last) {
      exchange.getResponseHeaders().set("Content-Range", "bytes */" + data.length);
      send(416, type, new byte[0]);
      return;
    }
    exchange.getResponseHeaders().set("Content-Range", "bytes " + first + "-" + last + "/" + data.length);
    byte[] part = new byte[(int) (last - first + 1)];
    System.arraycopy(data, (int) first, part, 0, part.length);
    send(206, type, part);
  }
}
