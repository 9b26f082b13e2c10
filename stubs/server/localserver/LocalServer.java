// Stand-in for the servers the app calls (its api, cloud and device-cloud hosts, and the Remote Config
// source of the Firebase stand-in): one small HTTP server on 127.0.0.1 (JDK com.sun.net.httpserver), for
// tests and the start example only. It records every request (method, path, body) and answers:
// the cloud authenticate call with {"token": token} ({} when token is null); the device profile with the
// profile settings as [{"key","value"}]; /remoteconfig with the Remote Config values as a JSON object;
// OK to every other upload and log. The licence and account endpoints (/php/login.php, /php/license.php,
// /php/password.php) always refuse with 403. A path starting with a prefix in `failing` gets a 500.
package localserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class LocalServer {

    /** One request as the server received it; the path is percent-decoded. */
    public static class Received {
        public final String method, path, body;

        Received(String method, String path, String body) {
            this.method = method;
            this.path = path;
            this.body = body;
        }

        /** The form parameters of a POST body. */
        public Map<String, String> form() {
            Map<String, String> form = new HashMap<>();
            for (String pair : body.split("&")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                        kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
            }
            return form;
        }
    }

    public volatile String token = "token-1";
    public final Map<String, String> profile = Collections.synchronizedMap(new LinkedHashMap<>());
    public final Map<String, String> remoteConfig = new ConcurrentHashMap<>();
    public final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final List<Received> received = new ArrayList<>();
    private final HttpServer http;

    public LocalServer() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** The base URL, for the setting server_url. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The requests received so far whose path starts with the prefix. */
    public synchronized List<Received> received(String pathPrefix) {
        List<Received> list = new ArrayList<>();
        for (Received r : received) {
            if (r.path.startsWith(pathPrefix)) {
                list.add(r);
            }
        }
        return list;
    }

    private void handle(HttpExchange exchange) throws IOException {
        // the whole request target, decoded: getPath() would read a leading "//php" as a host
        String path = URLDecoder.decode(exchange.getRequestURI().toString().replace("+", "%2B"), StandardCharsets.UTF_8);
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        synchronized (this) {
            received.add(new Received(exchange.getRequestMethod(), path, body));
        }
        int status = 200;
        String answer = "OK";
        if (path.matches("/+php/(login|license|password)\\.php")) {
            status = 403;
            answer = "refused";
        } else if (failing.stream().anyMatch(path::startsWith)) {
            status = 500;
            answer = "error";
        } else if (path.startsWith("/api/v1/authenticate/")) {
            answer = token == null ? "{}" : new Gson().toJson(Map.of("token", token));
        } else if (path.startsWith("/api/v1/deviceprofilelicences/")) {
            List<Map<String, String>> settings = new ArrayList<>();
            profile.forEach((k, v) -> settings.add(Map.of("key", k, "value", v)));
            answer = new Gson().toJson(settings);
        } else if (path.equals("/remoteconfig")) {
            answer = new Gson().toJson(remoteConfig);
        }
        byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
        exchange.close();
    }
}
