/*
 * Part of the game-server stand-in: the global options of each app and the statistics events the
 * SDK reports.
 */
package com.kwai.sdk.server;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CoreRoutes implements GameServerStandIn.Routes {

    /** Options per app id; an app without an entry gets the defaults. */
    public final Map<String, Map<String, Object>> options = new ConcurrentHashMap<>();
    /** Every event received, in order, with the app id it came from. */
    public final List<JsonElement> events = new ArrayList<>();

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
