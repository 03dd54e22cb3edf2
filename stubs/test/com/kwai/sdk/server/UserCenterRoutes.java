/*
 * Part of the game-server stand-in: the user center config of each app, and the red dots of each
 * logged-in user (by the game_id/game_token cookies the SDK sends) and their reports.
 */
package com.kwai.sdk.server;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UserCenterRoutes implements GameServerStandIn.Routes {

    /** The user center config (JSON) of each app id; an app without one gets none. */
    public final Map<String, JsonObject> configs = new ConcurrentHashMap<>();
    /** Red dot counts per game id, by tab key; a report removes the tab's entry. */
    public final Map<String, Map<String, Integer>> redDots = new ConcurrentHashMap<>();
    /** "gameId:tabKey" of every red dot report, in order. */
    public final List<String> reports = new ArrayList<>();

    @Override
    public void install(GameServerStandIn server) {
        server.on("GET", "/game/user/config", call -> {
            String gameId = call.gameId();
            if (gameId == null) {
                return GameServerStandIn.result(-1, "error_msg", "not logged in");
            }
            Map<String, Object> answer = GameServerStandIn.ok();
            JsonObject config = configs.get(call.cookies.getOrDefault("app_id", ""));
            if (config != null) {
                answer.put("user_center", config);
            }
            return answer;
        });
        server.on("GET", "/game/user-center/red-dot", call -> {
            String gameId = call.gameId();
            if (gameId == null) {
                return GameServerStandIn.result(-1, "status", 0);
            }
            List<Map<String, Object>> items = new ArrayList<>();
            for (Map.Entry<String, Integer> e : redDots.getOrDefault(gameId, new LinkedHashMap<>()).entrySet()) {
                Map<String, Object> item = new LinkedHashMap<>();
                item.put("key", e.getKey());
                item.put("value", e.getValue());
                items.add(item);
            }
            return GameServerStandIn.ok("status", 1, "items", items);
        });
        server.on("POST", "/game/user-center/red-dot/report", call -> {
            String gameId = call.gameId();
            String tabKey = call.param("tab_key");
            if (gameId == null || tabKey == null) {
                return GameServerStandIn.result(-1, "error_msg", "no session or tab_key");
            }
            redDots.getOrDefault(gameId, new LinkedHashMap<>()).remove(tabKey);
            synchronized (reports) {
                reports.add(gameId + ":" + tabKey);
            }
            return GameServerStandIn.ok();
        });
    }
}
