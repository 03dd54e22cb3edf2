/*
 * Part of the game-server stand-in: the accounts. It issues the auth codes the video app and the
 * H5 login page hand out, logs in with them (one use, for the app id they were issued to), keeps
 * the sessions, the users and their friends, answers user info, passports and binds, logs out,
 * and sends phone verification codes. A user's certified and adult flags, and a certified minor's
 * login addictionInfo, come from CertificationRoutes' state; the head image is a TouchRoutes image
 * in a colour from the user id. It also serves the login view's policy pages and the user center's
 * delete-account page, whose button calls the SDK's accountDelete bridge.
 */
package com.kwai.sdk.server;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class AccountRoutes implements GameServerStandIn.Routes {

    /** Login with a code that was not issued, was used, or was issued to another app. */
    public static final int INVALID_CODE = 100110001;
    public static final int STALE_CODE = 100201111;
    /** A request whose game id and token make no session. */
    public static final int NO_SESSION = 100110002;
    /** A phone number that is not 11 digits. */
    public static final int BAD_PHONE = 100110003;
    /** KwaiErrorCode.BIND_FAIL_HAS_BEAN_BIND: the game account is bound already. */
    public static final int ALREADY_BOUND = 1018;

    private static final class Session {
        final String appId;
        final String userId;
        final String gameId;

        Session(String appId, String userId, String gameId) {
            this.appId = appId;
            this.userId = userId;
            this.gameId = gameId;
        }
    }

    /** code -> {app id, user id, scope}, removed when used. */
    private final Map<String, String[]> codes = new ConcurrentHashMap<>();
    /** app id + "/" + user id -> the newest code issued; an older one is stale (cloud devices). */
    private final Map<String, String> newest = new ConcurrentHashMap<>();
    /** game token -> session. */
    private final Map<String, Session> sessions = new ConcurrentHashMap<>();
    /** user id -> name. */
    public final Map<String, String> userNames = new ConcurrentHashMap<>();
    /** user id -> the user ids of their friends. */
    public final Map<String, Set<String>> friends = new ConcurrentHashMap<>();
    /** game ids bound to their video-app account. */
    public final Set<String> boundGameIds = ConcurrentHashMap.newKeySet();

    /** phone -> the verification codes sent to it. */
    public final Map<String, List<String>> phoneCodes = new ConcurrentHashMap<>();

    private GameServerStandIn server;

    /** Called by the video app when its user authorises the app id; the code logs in once. */
    public String issueCode(String appId, String userId, String scope) {
        String code = UUID.randomUUID().toString();
        codes.put(code, new String[]{appId, userId, scope});
        newest.put(appId + "/" + userId, code);
        return code;
    }

    /** The game id of a user in an app: the same on every login. */
    public static String gameIdOf(String appId, String userId) {
        return Integer.toHexString((appId + "/" + userId).hashCode());
    }

    @Override
    public void install(GameServerStandIn server) {
        this.server = server;
        // The H5 login page: without a user it shows its form, with one it redirects with a code.
        server.on("GET", "/game/h5/login", call -> {
            String user = call.param("user");
            if (user == null || user.isEmpty()) {
                call.contentType("text/html; charset=utf-8");
                StringBuilder form = new StringBuilder("<form method=\"get\"><input name=\"user\">");
                for (String name : new String[]{"app_id", "scope", "redirect_uri"}) {
                    form.append("<input type=\"hidden\" name=\"").append(name).append("\" value=\"")
                            .append(call.param(name)).append("\">");
                }
                return form.append("</form>").toString();
            }
            String code = issueCode(call.param("app_id"), user, call.param("scope"));
            call.status(302);
            call.header("Location", call.param("redirect_uri") + "?code=" + code);
            return "";
        });
        server.on("POST", "/pass/mobile/code", call -> {
            String phone = call.param("phone");
            if (phone == null || !phone.matches("\\d{11}") || !"+86".equals(call.param("countryCode"))) {
                return GameServerStandIn.result(BAD_PHONE, "error_msg", "bad phone number");
            }
            String code = String.format("%06d", Math.abs((phone + System.nanoTime()).hashCode()) % 1000000);
            phoneCodes.computeIfAbsent(phone, p -> new ArrayList<>()).add(code);
            return GameServerStandIn.ok();
        });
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
            Session session = new Session(appId, issued[1], gameIdOf(appId, issued[1]));
            String token = UUID.randomUUID().toString();
            sessions.put(token, session);
            Map<String, Object> passport = new LinkedHashMap<>();
            passport.put("user_id", session.userId);
            Map<String, Object> answer = GameServerStandIn.ok("gameId", session.gameId, "gameToken", token,
                    "scope", issued[2], "user_info", user(session.appId, session.userId), "passport_info", passport);
            String id = certifiedId(session.gameId);
            if (id != null && !CertificationRoutes.adult(CertificationRoutes.birthDate(id))) {
                answer.put("addictionInfo", server.routes(CertificationRoutes.class).addictionInfo(session.gameId));
            }
            return answer;
        });
        server.on("GET", "/game/protocol/user", call -> page(call, "用户协议", ""));
        server.on("GET", "/game/protocol/permission", call -> page(call, "隐私政策", ""));
        server.on("GET", "/game/account/logout", call -> page(call, "注销账号",
                "<a href=\"kwaisdk://accountDelete\"><button>确认注销</button></a>"));
        server.on("POST", "/game/logout", call -> {
            Session session = session(call, call.cookies.get("game_id"), call.cookies.get("game_token"));
            if (session == null) {
                return GameServerStandIn.result(NO_SESSION, "error_msg", "not logged in");
            }
            sessions.remove(call.cookies.get("game_token"));
            return GameServerStandIn.ok();
        });
        server.on("POST", "/game/user/info", call -> {
            Session session = session(call, call.param("game_id"), call.param("game_token"));
            if (session == null) {
                return GameServerStandIn.result(NO_SESSION, "error_msg", "not logged in");
            }
            return GameServerStandIn.ok("user_info", user(session.appId, session.userId));
        });
        server.on("GET", "/game/user/friends", call -> {
            Session session = session(call, call.param("game_id"), call.param("game_token"));
            if (session == null) {
                return GameServerStandIn.result(NO_SESSION, "error_msg", "not logged in");
            }
            List<Map<String, Object>> list = new ArrayList<>();
            for (String friend : friends.getOrDefault(session.userId, Set.of())) {
                list.add(user(session.appId, friend));
            }
            return GameServerStandIn.ok("friends", list);
        });
        server.on("GET", "/game/passport", call -> {
            Session session = session(call, call.cookies.get("game_id"), call.cookies.get("game_token"));
            if (session == null) {
                return GameServerStandIn.result(NO_SESSION, "error_msg", "not logged in");
            }
            return GameServerStandIn.ok("user_id", session.userId);
        });
        server.on("POST", "/game/user/bind", call -> {
            Session session = session(call, call.param("game_id"), call.param("game_token"));
            if (session == null) {
                return GameServerStandIn.result(NO_SESSION, "error_msg", "not logged in");
            }
            if (!boundGameIds.add(session.gameId)) {
                return GameServerStandIn.result(ALREADY_BOUND, "error_msg", "bound already by " + call.param("source"));
            }
            return GameServerStandIn.ok();
        });
    }

    /** The session of the token when it belongs to the game id and the calling app. */
    private Session session(GameServerStandIn.Call call, String gameId, String token) {
        Session session = token == null ? null : sessions.get(token);
        if (session == null || !session.gameId.equals(gameId) || !session.appId.equals(call.cookies.get("app_id"))) {
            return null;
        }
        return session;
    }

    private Map<String, Object> user(String appId, String userId) {
        String id = certifiedId(gameIdOf(appId, userId));
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("game_user_id", gameIdOf(appId, userId));
        user.put("user_name", userNames.getOrDefault(userId, userId));
        user.put("user_head", server.url("/game/touch/image?w=96&h=96&color="
                + String.format("%06x", userId.hashCode() & 0xffffff)));
        user.put("ks_openid", Integer.toHexString(userId.hashCode()));
        user.put("is_certificated", id != null);
        user.put("is_adult", id != null && CertificationRoutes.adult(CertificationRoutes.birthDate(id)));
        return user;
    }

    /** The id number the game user was certified with at CertificationRoutes, else null. */
    private String certifiedId(String gameId) {
        return server.routes(CertificationRoutes.class).certified.get(gameId);
    }

    private static String page(GameServerStandIn.Call call, String title, String content) {
        call.contentType("text/html; charset=utf-8");
        return "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1>" + content
                + "</body></html>";
    }
}
