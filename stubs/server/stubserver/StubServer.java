/*
 * Starts a JDK HttpServer bound to the loopback address with a cached thread pool. It loads the
 * catalog once and shares it among the three handlers, which are registered by path prefix. main
 * reads an optional port (default 8080) and name=value flags that set BackendHandler's static
 * switches before the server starts. The helpers parse the raw query into a decoded map, where a
 * key without = maps to an empty string and a repeated key keeps its last value, and they send
 * UTF-8 bodies with their exact byte length.
 */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in server for everything the app reaches over the network: the app's own backend and the
 * torrent sites it reads. It listens on loopback only and answers from the catalog
 * (Catalog, catalog.tsv), filtered by what each request asks. Each area has its own handler class,
 * registered in start().
 *
 * Run: javac -d target/stub-server stubs/server/stubserver/*.java
 *      java -cp target/stub-server stubserver.StubServer 8080 [experimental=false] [torrentproject_json=true]
 */
public final class StubServer {

    private StubServer() {
    }

    /** Starts the server on the loopback port given (0 = any free port). */
    public static HttpServer start(int port) throws IOException {
        Catalog catalog = Catalog.load();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        // handlers: one per area
        server.createContext("/rss/", new RssHandler(catalog));
        server.createContext("/api/", new BackendHandler(catalog));
        server.createContext("/sites/", new SitesHandler(catalog));
        server.start();
        return server;
    }

    public static void main(String[] args) throws IOException {
        for (int i = 1; i < args.length; i++) {
            String[] flag = args[i].split("=", 2);
            if (flag[0].equals("experimental")) {
                BackendHandler.experimental = Boolean.parseBoolean(flag[1]);
            } else if (flag[0].equals("torrentproject_json")) {
                BackendHandler.torrentprojectJson = Boolean.parseBoolean(flag[1]);
            }
        }
        HttpServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server on http://127.0.0.1:" + server.getAddress().getPort());
    }

    /** The address this server was reached at, e.g. http://127.0.0.1:8080 */
    static String base(HttpExchange exchange) {
        return "http://" + exchange.getRequestHeaders().getFirst("Host");
    }

    static Map<String, String> params(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        if (raw == null) {
            return params;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
        return params;
    }

    static int intParam(Map<String, String> params, String key, int fallback) {
        try {
            return Integer.parseInt(params.get(key));
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    static void send(HttpExchange exchange, int status, String contentType, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
