/*
 * Stand-in for the outside servers the app talks to (weather forecast feeds, the push-settings
 * server, the Sonae/web content and image hosts), none of which can be reached here. Runs them
 * in-process: one HttpServer on 127.0.0.1:${stub.port} (default 18080) that receives every plain
 * http request through the JVM's http.proxyHost setting (absolute URL in the request line), and
 * one HttpsServer on 127.0.0.1:${stub.https.port} (default 443) for the https hosts mapped to
 * 127.0.0.1 by jdk.net.hosts.file, keyed by the PKCS12 keystore ${stub.keystore} /
 * ${stub.keystore.password}. Requests are dispatched on host and path.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StubServers {
    private static final ForecastServer FORECAST = new ForecastServer();
    private static final SettingsServer SETTINGS = new SettingsServer();
    private static final ContentServer CONTENT = new ContentServer();
    private static boolean started;

    private StubServers() {
    }

    /**
     * Starts both servers once per class loader; later calls return at once. A port already bound
     * (e.g. by the same servers loaded in another Robolectric sandbox) is reported and skipped.
     */
    public static synchronized void start() {
        if (started) {
            return;
        }
        ExecutorService pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "stub-server");
            t.setDaemon(true);
            return t;
        });
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            HttpServer http = null;
            HttpsServer https = null;
            try {
                http = HttpServer.create(new InetSocketAddress(loopback, Integer.getInteger("stub.port", 18080)), 0);
                http.createContext("/", StubServers::handle);
                http.setExecutor(pool);
            } catch (BindException e) {
                System.err.println("stub servers: http port busy, assumed served already: " + e);
            }
            String keystore = System.getProperty("stub.keystore");
            if (keystore != null) {
                try {
                    https = HttpsServer.create(new InetSocketAddress(loopback, Integer.getInteger("stub.https.port", 443)), 0);
                    https.setHttpsConfigurator(new HttpsConfigurator(sslContext(keystore,
                            System.getProperty("stub.keystore.password", "").toCharArray())));
                    https.createContext("/", StubServers::handle);
                    https.setExecutor(pool);
                } catch (BindException e) {
                    System.err.println("stub servers: https port busy, assumed served already: " + e);
                }
            } else {
                System.err.println("stub servers: no stub.keystore set, https not served");
            }
            // The servers' dispatcher threads take the daemon flag of the thread that starts them.
            final HttpServer h = http;
            final HttpsServer hs = https;
            Thread starter = new Thread(() -> {
                if (h != null) h.start();
                if (hs != null) hs.start();
            });
            starter.setDaemon(true);
            starter.start();
            starter.join();
            started = true;
        } catch (Exception e) {
            throw new IllegalStateException("stub servers failed to start", e);
        }
    }

    public static ForecastServer forecast() {
        return FORECAST;
    }

    public static SettingsServer settings() {
        return SETTINGS;
    }

    public static ContentServer content() {
        return CONTENT;
    }

    private static SSLContext sslContext(String path, char[] password) throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(path)) {
            ks.load(in, password);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, password);
        SSLContext ctx = SSLContext.getInstance("TLS");
        ctx.init(kmf.getKeyManagers(), null, null);
        return ctx;
    }

    private static void handle(HttpExchange ex) {
        Answer answer;
        try {
            URI uri = ex.getRequestURI();
            String host = uri.getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
                host = host == null ? "" : host.replaceFirst(":\\d+$", "");
            }
            answer = route(host.toLowerCase(), uri.getPath() == null ? "" : uri.getPath(), query(uri.getRawQuery()));
        } catch (Exception e) {
            answer = Answer.text(500, "text/plain", "stub error: " + e);
        }
        try (OutputStream out = ex.getResponseBody()) {
            ex.getResponseHeaders().set("Content-Type", answer.type);
            ex.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
            out.write(answer.body);
        } catch (Exception e) {
            System.err.println("stub servers: answer not sent: " + e);
        } finally {
            ex.close();
        }
    }

    private static Answer route(String host, String path, Map<String, String> q) {
        switch (host) {
            case "data.example":
            case "weather-api.example":
            case "weatherapi.example":
                return FORECAST.answer(host, path, q);
            case "203.0.113.10":
                return SETTINGS.answer(path, q);
            case "content.example":
            case "weather-images.example":
            case "forecast-images.example":
                return CONTENT.answer(host, path);
            default:
                return Answer.NOT_FOUND;
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> q = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return q;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            q.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return q;
    }

    /** One response: status, content type and body. */
    static final class Answer {
        static final Answer NOT_FOUND = text(404, "text/plain", "not found");

        final int status;
        final String type;
        final byte[] body;

        Answer(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Answer text(int status, String type, String body) {
            return new Answer(status, type + "; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8));
        }
    }
}
