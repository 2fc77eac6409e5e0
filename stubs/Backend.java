// Stand-in for the app's server, which is not to be had here: a small local backend on the port
// that src/main/res/values/strings.xml names. It takes the multipart uploads of pictures and videos,
// serves the settings document from stubs/setting.xml and answers the QR login.
// Run from the project's root: java stubs/Backend.java [folder for uploaded files]
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {
  static final int PORT = 8765;
  static Path uploads;

  public static void main(String[] args) throws IOException {
    uploads = Paths.get(args.length > 0 ? args[0] : "target/uploads");
    Files.createDirectories(uploads);
    HttpServer server = HttpServer.create(new InetSocketAddress("localhost", PORT), 0);
    server.createContext("/upload/", Backend::upload);
    server.createContext("/setting.xml", exchange ->
        reply(exchange, 200, new String(Files.readAllBytes(Paths.get("stubs/setting.xml")), StandardCharsets.UTF_8)));
    server.createContext("/user/loginqr", Backend::login);
    server.start();
    System.out.println("backend on http://localhost:" + PORT + ", uploads in " + uploads.toAbsolutePath());
  }

  /** Stores each file part under the uploads folder and prints each field; a malformed body gets 400. */
  static void upload(HttpExchange exchange) throws IOException {
    String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
    byte[] body = exchange.getRequestBody().readAllBytes();
    int at = type.indexOf("boundary=");
    if (at < 0) {
      reply(exchange, 400, "not multipart/form-data");
      return;
    }
    byte[] delimiter = ("--" + type.substring(at + 9)).getBytes(StandardCharsets.ISO_8859_1);
    System.out.println("POST " + exchange.getRequestURI());
    int start = indexOf(body, delimiter, 0);
    if (start < 0) {
      reply(exchange, 400, "no parts");
      return;
    }
    while (true) {
      start += delimiter.length;
      if (body.length >= start + 2 && body[start] == '-' && body[start + 1] == '-') {
        break; // the closing delimiter
      }
      int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
      int next = indexOf(body, delimiter, start);
      if (headersEnd < 0 || next < 0 || headersEnd > next) {
        reply(exchange, 400, "malformed part");
        return;
      }
      String headers = new String(body, start, headersEnd - start, StandardCharsets.UTF_8);
      int dataStart = headersEnd + 4;
      int dataEnd = next - 2; // the CRLF before the delimiter
      Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
      Matcher filename = Pattern.compile("filename=\"([^\"]*)\"").matcher(headers);
      if (!name.find() || dataEnd < dataStart) {
        reply(exchange, 400, "malformed part");
        return;
      }
      if (filename.find()) {
        Path file = uploads.resolve(Paths.get(filename.group(1)).getFileName());
        Files.write(file, java.util.Arrays.copyOfRange(body, dataStart, dataEnd));
        System.out.println("  file " + name.group(1) + " -> " + file + " (" + (dataEnd - dataStart) + " bytes)");
      } else {
        System.out.println("  " + name.group(1) + " = "
            + new String(body, dataStart, dataEnd - dataStart, StandardCharsets.UTF_8));
      }
      start = next;
    }
    reply(exchange, 200, "ok");
  }

  /** A plain sign-in stand-in: err 0 for a non-empty uid and auth, else an error. */
  static void login(HttpExchange exchange) throws IOException {
    String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    String uid = field(json, "uid");
    String auth = field(json, "auth");
    System.out.println("login uid=" + uid);
    if (uid.isEmpty() || auth.isEmpty()) {
      reply(exchange, 200, "{\"err\":1,\"msg\":\"uid and auth are required\"}");
    } else {
      reply(exchange, 200, "{\"err\":0,\"msg\":\"welcome " + uid.replace("\"", "") + "\"}");
    }
  }

  static String field(String json, String name) {
    Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
    return m.find() ? m.group(1) : "";
  }

  static int indexOf(byte[] data, byte[] target, int from) {
    outer:
    for (int i = from; i <= data.length - target.length; i++) {
      for (int j = 0; j < target.length; j++) {
        if (data[i + j] != target[j]) {
          continue outer;
        }
      }
      return i;
    }
    return -1;
  }

  static void reply(HttpExchange exchange, int status, String text) throws IOException {
    byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
    exchange.sendResponseHeaders(status, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }
}
