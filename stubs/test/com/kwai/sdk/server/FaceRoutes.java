/*
 * Part of the game-server stand-in: face verification. faceVerifyStart issues a verify page (served
 * here) to the logged-in player; the face middleware loads the page and derives its token from the
 * page url (SHA-256 hex of the url); faceVerifyCheck passes a token only when it belongs to a page
 * this server issued to the same player and the page was opened, once.
 */
package com.kwai.sdk.server;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class FaceRoutes implements GameServerStandIn.Routes {

    public static final int ERROR_NOT_LOGGED_IN = 100120000;
    public static final int ERROR_BAD_TOKEN = 100120001;
    public static final int ERROR_FACE_MISMATCH = 100120002;

    /** Players whose face does not match the identity on record: their check is refused. */
    public final Set<String> mismatchedGameIds = ConcurrentHashMap.newKeySet();
    /** How long an issued verify page can be opened; after that it answers 410. */
    public volatile long pageLifetimeMillis = 60_000;

    private static final class Verification {
        final String gameId;
        final String url;
        final long issuedAt = System.currentTimeMillis();
        volatile boolean opened;

        Verification(String gameId, String url) {
            this.gameId = gameId;
            this.url = url;
        }
    }

    /** ticket -> verification. */
    private final Map<String, Verification> verifications = new ConcurrentHashMap<>();
    private GameServerStandIn server;

    @Override
    public void install(GameServerStandIn server) {
        this.server = server;
        server.on("POST", "/rest/game/faceVerifyStart", call -> {
            String gameId = call.param("game_id");
            if (gameId == null || gameId.isEmpty() || !gameId.equals(call.cookies.get("game_id"))
                    || call.cookies.get("game_token") == null) {
                return GameServerStandIn.result(ERROR_NOT_LOGGED_IN, "errorCode", ERROR_NOT_LOGGED_IN);
            }
            return GameServerStandIn.ok("url", issue(gameId), "errorCode", 0);
        });
        server.on("GET", "/face/verify", call -> {
            Verification v = verifications.get(String.valueOf(call.param("ticket")));
            if (v == null) {
                call.status(404);
                return "no such verification";
            }
            if (System.currentTimeMillis() - v.issuedAt >= pageLifetimeMillis) {
                call.status(410);
                return "verification expired";
            }
            v.opened = true;
            call.contentType("text/html; charset=utf-8");
            return "<html><body>face verification for " + v.gameId + "</body></html>";
        });
        server.on("POST", "/rest/game/faceVerifyCheck", call -> {
            String token = call.param("token");
            for (Map.Entry<String, Verification> e : verifications.entrySet()) {
                Verification v = e.getValue();
                if (v.opened && v.gameId.equals(call.cookies.get("game_id")) && tokenOf(v.url).equals(token)
                        && verifications.remove(e.getKey()) != null) {
                    boolean pass = !mismatchedGameIds.contains(v.gameId);
                    return GameServerStandIn.ok("pass", pass, "errorCode", pass ? 0 : ERROR_FACE_MISMATCH);
                }
            }
            return GameServerStandIn.ok("pass", false, "errorCode", ERROR_BAD_TOKEN);
        });
    }

    /** Issues a verify page for the player and returns its url. */
    public String issue(String gameId) {
        String ticket = UUID.randomUUID().toString();
        String url = server.url("/face/verify?type=face&ticket=" + ticket);
        verifications.put(ticket, new Verification(gameId, url));
        return url;
    }

    /** The token the face middleware derives from a page url. */
    public static String tokenOf(String url) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(url.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
