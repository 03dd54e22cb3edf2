/*
 * Stand-in for the SDK's game server: a small HTTP server on 127.0.0.1 that answers the endpoints
 * the SDK's Retrofit services call. Each area installs its endpoints from its own Routes class
 * (listed in META-INF/services/com.kwai.sdk.server.GameServerStandIn$Routes); they keep their own
 * state (codes, tokens, users, orders, events) and compute every answer from the request.
 */
package com.kwai.sdk.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.ServiceLoader;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;

public class GameServerStandIn {

    /** The system property NetParamsProvider reads the server's base URL from. */
    public static final String URL_PROPERTY = "kwai.sdk.server.url";

    public interface Routes {
        void install(GameServerStandIn server);
    }

    public interface Handler {
        /** Returns the answer: a String or byte[] is sent as it is, anything else as JSON. */
        Object handle(Call call) throws Exception;
    }

    /** One request as the handlers see it. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> query;
        public final Map<String, String> form;
        public final Map<String, String> cookies;
        public final String body;
        /** The body as it came, for binary uploads. */
        public final byte[] bytes;
        int status = 200;
        String contentType = "application/json; charset=utf-8";
        final Map<String, String> responseHeaders = new HashMap<>();

        Call(String method, String path, Map<String, String> query, Map<String, String> form,
             Map<String, String> cookies, String body, byte[] bytes) {
            this.method = method;
            this.path = path;
            this.query = query;
            this.form = form;
            this.cookies = cookies;
            this.body = body;
            this.bytes = bytes;
        }

        /** A parameter from the query string or the form body. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        /** The game id of a logged-in request (its game_id with a game_token), else null. */
        public String gameId() {
            String token = cookies.get("game_token");
            String gameId = cookies.get("game_id");
            return token == null || token.isEmpty() || gameId == null || gameId.isEmpty() ? null : gameId;
        }

        public JsonElement json() {
            return JsonParser.parseString(body);
        }

        public void status(int status) {
            this.status = status;
        }

        public void contentType(String contentType) {
            this.contentType = contentType;
        }

        public void header(String name, String value) {
            responseHeaders.put(name, value);
        }
    }

    private final HttpServer http;
    private final Map<String, Handler> handlers = new ConcurrentHashMap<>();
    private final Map<Class<?>, Routes> routes = new LinkedHashMap<>();
    private final Gson gson = new Gson();

    private GameServerStandIn() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::serve);
        http.setExecutor(Executors.newCachedThreadPool());
        for (Routes r : ServiceLoader.load(Routes.class, Routes.class.getClassLoader())) {
            routes.put(r.getClass(), r);
            r.install(this);
        }
    }

    /** Starts a server on a free port of 127.0.0.1 and points the SDK's setting at it. */
    public static GameServerStandIn start() {
        try {
            GameServerStandIn server = new GameServerStandIn();
            server.http.start();
            System.setProperty(URL_PROPERTY, server.url("/"));
            return server;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    public void stop() {
        http.stop(0);
    }

    public String url(String path) {
        return "http://127.0.0.1:" + http.getAddress().getPort() + path;
    }

    public void on(String method, String path, Handler handler) {
        handlers.put(method + " " + path, handler);
    }

    /** The installed Routes of a class, to read or set its state in a test. */
    public <T extends Routes> T routes(Class<T> type) {
        return type.cast(routes.get(type));
    }

    /** {"result": 1} with the given extra fields. */
    public static Map<String, Object> ok(Object... keyValues) {
        return result(1, keyValues);
    }

    public static Map<String, Object> result(int code, Object... keyValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("result", code);
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put(String.valueOf(keyValues[i]), keyValues[i + 1]);
        }
        return map;
    }

    private void serve(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        byte[] bytes = read(exchange.getRequestBody());
        String body = new String(bytes, StandardCharsets.UTF_8);
        Map<String, String> form = new HashMap<>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
            form = parse(body, "&");
        }
        Map<String, String> cookies = new HashMap<>();
        String cookieHeader = exchange.getRequestHeaders().getFirst("Cookie");
        if (cookieHeader != null) {
            cookies = parse(cookieHeader.replace(" ", ""), ";");
        }
        Call call = new Call(exchange.getRequestMethod(), path,
                parse(exchange.getRequestURI().getRawQuery(), "&"), form, cookies, body, bytes);
        Handler handler = handlers.get(call.method + " " + path);
        byte[] out;
        try {
            if (handler == null) {
                call.status(404);
                out = ("no endpoint " + call.method + " " + path).getBytes(StandardCharsets.UTF_8);
            } else {
                Object answer = handler.handle(call);
                if (answer instanceof byte[]) {
                    out = (byte[]) answer;
                } else {
                    String text = answer instanceof String ? (String) answer : gson.toJson(answer);
                    out = text.getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (Exception e) {
            call.status(500);
            out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", call.contentType);
        for (Map.Entry<String, String> h : call.responseHeaders.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(call.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, String> parse(String text, String separator) {
        Map<String, String> map = new HashMap<>();
        if (text == null || text.isEmpty()) {
            return map;
        }
        for (String pair : text.split(separator)) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return map;
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        byte[] chunk = new byte[4096];
        int n;
        while ((n = in.read(chunk)) > 0) {
            buffer.write(chunk, 0, n);
        }
        return buffer.toByteArray();
    }
}
