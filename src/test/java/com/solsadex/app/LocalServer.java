/*
 * The handler thread records each POST into a blocking queue, which the test thread drains with
 * take, and onPost sits between recording a POST and replying to it. Every request, POST or not,
 * gets status 200 and the same reply text. The port is fixed, so close must run (the tests use
 * try-with-resources); otherwise the next server cannot bind.
 */
package com.solsadex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** The app's server for a test, on the port that strings.xml names: records each POST, answers every request with one reply. */
class LocalServer implements AutoCloseable {
  /** A received request: its path and its body (as ISO-8859-1, so file bytes can be searched). */
  record Request(String path, String body) {
    /**
     * Both substrings are searched anywhere in the body, so the value need not belong to that
     * field. For example, has("video", "video") passes on name="video" alone.
     */
    boolean has(String field, String value) {
      return body.contains("name=\"" + field + "\"") && body.contains(value);
    }
  }

  /**
   * Unbounded and thread-safe: the server thread adds and the test thread polls.
   */
  final LinkedBlockingQueue<Request> requests = new LinkedBlockingQueue<>();
  /** Runs after a POST is recorded and before it is answered. */
  volatile Runnable onPost = () -> {};
  private final HttpServer server;

  LocalServer(String reply) throws IOException {
    // A backlog of 0 leaves the queue length to the system default.
    server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
    server.createContext("/", exchange -> {
      ByteArrayOutputStream body = new ByteArrayOutputStream();
      // The body is read fully even when it is not recorded, before any reply is sent.
      try (InputStream in = exchange.getRequestBody()) {
        in.transferTo(body);
      }
      if (exchange.getRequestMethod().equals("POST")) {
        // ISO-8859-1 maps every byte to one char, so binary file data survives and filenames can
        // be found with contains.
        requests.add(new Request(exchange.getRequestURI().getPath(), body.toString(StandardCharsets.ISO_8859_1)));
        // The hook runs on the handler thread, so a slow hook delays the reply the app is waiting
        // for.
        onPost.run();
      }
      byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, bytes.length);
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(bytes);
      }
    });
    server.start();
  }

  Request take() throws InterruptedException {
    // Gives null after ten seconds with no request, so a caller reading path() fails with a
    // NullPointerException.
    return requests.poll(10, TimeUnit.SECONDS);
  }

  /** Takes the next POST and checks that it is an upload to path: the app's fields, desc and kind among them. */
  Request takeUpload(String path, String desc, String kind) throws InterruptedException {
    Request request = take();
    assertEquals(path, request.path());
    for (String field : new String[] {"ip", "os", "cid", "tel", "phone"}) {
      // With an empty value, has only checks that a part with this name exists.
      assertTrue(field, request.has(field, ""));
    }
    assertTrue(request.has("desc", desc) && request.has(kind, kind));
    return request;
  }

  @Override
  public void close() {
    // A delay of 0 stops at once and frees the port for the next test.
    server.stop(0);
  }
}
