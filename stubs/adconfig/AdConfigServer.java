// Stand-in for the ad-config server: the real endpoint is not reachable here, so tests run this
// local HTTP server, which answers from a JSON data file keyed by package name.
package adconfig;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class AdConfigServer {

    private final HttpServer server;
    private final ExecutorService executor;
    private final String path;
    private final File dataFile;

    private AdConfigServer(HttpServer server, ExecutorService executor, String path, File dataFile) {
        this.server = server;
        this.executor = executor;
        this.path = path;
        this.dataFile = dataFile;
    }

    /**
     * Binds to 127.0.0.1 at the port of url and serves its path. The data file is read on every
     * request.
     */
    public static AdConfigServer start(String url, File dataFile) throws IOException {
        URI uri = URI.create(url);
        int port = uri.getPort() != -1 ? uri.getPort() : 80;
        String path = uri.getPath() == null || uri.getPath().isEmpty() ? "/" : uri.getPath();

        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
            Thread thread = new Thread(runnable, "ad-config-server");
            thread.setDaemon(true);
            return thread;
        });
        AdConfigServer configServer = new AdConfigServer(server, executor, path, dataFile);
        server.createContext(path, configServer::handle);
        server.setExecutor(executor);
        server.start();
        return configServer;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            if (!exchange.getRequestURI().getPath().equals(path)) {
                send(exchange, 404, "text/plain", "Not Found");
            } else if (!"POST".equalsIgnoreCase(exchange.getRequestMethod())) {
                exchange.getResponseHeaders().set("Allow", "POST");
                send(exchange, 405, "text/plain", "Method Not Allowed");
            } else {
                String body;
                try (InputStream in = exchange.getRequestBody()) {
                    body = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                }
                String json;
                try {
                    json = respond(formValue(body, "app_package"));
                } catch (IOException | JSONException e) {
                    send(exchange, 500, "text/plain", "Cannot read ad config: " + e);
                    return;
                }
                send(exchange, 200, "application/json", json);
            }
        } finally {
            exchange.close();
        }
    }

    /** {"result":[entry]} for a known package, {"result":[]} otherwise. */
    private String respond(String appPackage) throws IOException, JSONException {
        JSONArray result = new JSONArray();
        if (appPackage != null) {
            String data = new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8);
            JSONObject entry = new JSONObject(data).optJSONObject(appPackage);
            if (entry != null) {
                result.put(entry);
            }
        }
        return new JSONObject().put("result", result).toString();
    }

    /** The URL-decoded value of name in a form-encoded body, or null when absent. */
    private static String formValue(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq >= 0 ? pair.substring(0, eq) : pair;
            if (URLDecoder.decode(key, StandardCharsets.UTF_8).equals(name)) {
                return eq >= 0 ? URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8) : "";
            }
        }
        return null;
    }

    private static void send(HttpExchange exchange, int status, String contentType, String body)
            throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
