package de.norlania.f3.backend;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Starts stubs/backend/BackendStandIn.java once per JVM as a subprocess on a free port (HTTPS, its own
 * certificate in target/backend-standin-test-PORT) and makes this JVM trust it; the tests reach it through the
 * app's own settings (https://localhost:PORT/demo).
 */
final class StandIn {
  static final String DB = "demo";
  private static int port;
  private static final StringBuffer LOG = new StringBuffer();

  /** The stand-in's request log (one line a request: method, path, query, reply status). */
  static String log() {
    return LOG.toString();
  }

  private static File dir;

  private StandIn() {
  }

  static synchronized int port() throws Exception {
    if (port == 0) {
      try (ServerSocket free = new ServerSocket(0)) {
        port = free.getLocalPort();
      }
      dir = new File("target/backend-standin-test-" + port);
      String java = System.getProperty("java.home") + "/bin/java";
      Process p = new ProcessBuilder(java, "stubs/backend/BackendStandIn.java", "" + port, "--dir", dir.getPath())
          .redirectErrorStream(true).start();
      Runtime.getRuntime().addShutdownHook(new Thread(p::destroy));
      BufferedReader out = new BufferedReader(new InputStreamReader(p.getInputStream(), StandardCharsets.UTF_8));
      for (String line; (line = out.readLine()) != null && !line.contains("/mobil/"); ) {
        System.out.println("stand-in: " + line);
      }
      Thread drain = new Thread(() -> {
        try {
          for (String line; (line = out.readLine()) != null; ) {
            System.out.println("stand-in: " + line);
            LOG.append(line).append('\n');
          }
        } catch (Exception ignored) {
        }
      });
      drain.setDaemon(true);
      drain.start();
      System.setProperty("javax.net.ssl.trustStore", new File(dir, "truststore.p12").getPath());
      System.setProperty("javax.net.ssl.trustStorePassword", "standin");
    }
    return port;
  }

  static String server() throws Exception {
    return "localhost:" + port();
  }

  /** The request bodies the stand-in received for an operation (its eingang/ folder), decoded. */
  static String received(String operation) throws Exception {
    StringBuilder all = new StringBuilder();
    File[] files = new File(dir, "eingang").listFiles();
    if (files != null) {
      java.util.Arrays.sort(files);
      for (File f : files) {
        if (f.getName().endsWith("-" + operation)) {
          all.append(new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8)).append('\n');
        }
      }
    }
    return all.toString();
  }
}
