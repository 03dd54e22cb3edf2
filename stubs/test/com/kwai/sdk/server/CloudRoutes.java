/*
 * Part of the game-server stand-in: the auth codes a cloud-game device gets for its player (in the
 * launch data, or refreshed later) and the login with them. A code logs in once, for the app it was
 * issued to; a code that a newer one for the same player and app has replaced is stale (100201111),
 * and the device has to ask for a new one.
 */
package com.kwai.sdk.server;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class CloudRoutes implements GameServerStandIn.Routes {

    public static final int INVALID_CODE = 100110001;
    public static final int STALE_CODE = 100201111;

    /** code -> {app id, user id}, removed when used. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** app id + "/" + user id -> the newest code issued. */
    private final Map<String, String> newest = new ConcurrentHashMap<>();

    /** Issues a code for the player of an app; older codes of the player turn stale. */
    public String issueCode(String appId, String userId) {
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{appId, userId});
        newest.put(appId + "/" + userId, code);
        return code;
    }

    /** The game id of a player in an app: the same on every login. */
    public static String gameIdOf(String appId, String userId) {
        return Integer.toHexString((appId + "/" + userId).hashCode());
    }

    @Override
    public void install(GameServerStandIn server) {
        server.on("POST", "/game/login", call -> {
            String appId = call.cookies.get("app_id");
            String code = call.json().getAsJsonObject().get("code").getAsString();
            String[] issued = codes.get(code);
            if (issued == null || !issued[0].equals(appId) || !"ks".equals(call.param("channel"))) {
                return GameServerStandIn.result(INVALID_CODE, "error_msg", "invalid code");
            }
            if (!code.equals(newest.get(appId + "/" + issued[1]))) {
                return GameServerStandIn.result(STALE_CODE, "error_msg", "stale code");
            }
            codes.remove(code);
            return GameServerStandIn.ok("gameId", gameIdOf(appId, issued[1]),
                    "gameToken", UUID.randomUUID().toString());
        });
    }
}
