/*
 * Part of the game-server stand-in: the global options of each app, the statistics events the
 * SDK reports, and the files it uploads (taken from a logged-in request's multipart part "file"
 * and served back at an address made of their SHA-256 and name).
 */
package com.kwai.sdk.server;

import com.google.gson.JsonElement;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HexFormat;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CoreRoutes implements GameServerStandIn.Routes {

    /** Options per app id; an app without an entry gets the defaults. */
    public final Map<String, Map<String, Object>> options = new ConcurrentHashMap<>();
    /** Every event received, in order, with the app id it came from. */
    public final List<JsonElement> events = new ArrayList<>();
    /** Uploaded files by their SHA-256 + "/" + name. */
    public final Map<String, byte[]> uploads = new ConcurrentHashMap<>();

    private static final Pattern FILE_PART = Pattern.compile("name=\"file\"; filename=\"(?:[^\"]*/)?([^\"/]*)\"");

    @Override
    public void install(GameServerStandIn server) {
        server.on("GET", "/game/options", call -> {
            String appId = call.cookies.get("app_id");
            if (appId == null || appId.isEmpty()) {
                return GameServerStandIn.result(-1, "error_msg", "no app id");
            }
            Map<String, Object> answer = GameServerStandIn.ok();
            answer.putAll(options.getOrDefault(appId, defaults()));
            return answer;
        });
        server.on("POST", "/game/event/report", call -> {
            int count;
            synchronized (events) {
                for (JsonElement event : call.json().getAsJsonArray()) {
                    event.getAsJsonObject().addProperty("received_app_id", call.cookies.get("app_id"));
                    events.add(event);
                }
                count = events.size();
            }
            return GameServerStandIn.ok("count", count);
        });
        server.on("POST", "/game/log/upload", call -> {
            if (call.gameId() == null) {
                return GameServerStandIn.result(-10009, "error_msg", "not logged in");
            }
            // ISO-8859-1 keeps one char per byte: the body starts with its delimiter line, then the
            // part's headers, a blank line, and the file up to the next delimiter.
            String text = new String(call.bytes, StandardCharsets.ISO_8859_1);
            String delimiter = "\r\n" + text.substring(0, Math.max(text.indexOf("\r\n"), 0));
            int start = text.indexOf("\r\n\r\n") + 4;
            int end = text.indexOf(delimiter, start);
            Matcher name = FILE_PART.matcher(start < 4 ? "" : text.substring(0, start));
            if (!name.find() || end < 0) {
                return GameServerStandIn.result(-1, "error_msg", "no file part");
            }
            byte[] file = Arrays.copyOfRange(call.bytes, start, end);
            String sha256 = HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(file));
            uploads.put(sha256 + "/" + name.group(1), file);
            return GameServerStandIn.ok("url", server.url("/game/log/file?sha256=" + sha256 + "&name="
                    + URLEncoder.encode(name.group(1), StandardCharsets.UTF_8)));
        });
        server.on("GET", "/game/log/file", call -> {
            byte[] file = uploads.get(call.param("sha256") + "/" + call.param("name"));
            if (file == null) {
                call.status(404);
                return "no such file";
            }
            call.contentType("application/octet-stream");
            return file;
        });
    }

    public static Map<String, Object> defaults() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("coupon_switch", false);
        map.put("identifier_collection", false);
        map.put("transfer_permission", false);
        map.put("permissions", new ArrayList<>());
        return map;
    }

    /** The names of the events received so far. */
    public List<String> eventNames() {
        List<String> names = new ArrayList<>();
        synchronized (events) {
            for (JsonElement event : events) {
                JsonElement action = event.getAsJsonObject().get("action");
                names.add(action == null ? null : action.getAsString());
            }
        }
        return names;
    }
}
