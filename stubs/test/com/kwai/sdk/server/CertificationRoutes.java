/*
 * Part of the game-server stand-in: real-name certification (the name and the id number of the
 * logged-in game user, checked by the id number's check digit and birth date) and the user status
 * with its anti-addiction state (minors get a daily play time that runs out). AccountRoutes reads
 * this state for the certified and adult flags of its users and a minor's login answer.
 */
package com.kwai.sdk.server;

import java.time.LocalDate;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CertificationRoutes implements GameServerStandIn.Routes {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    /** Play time a newly certified minor gets, in seconds. */
    public static final long MINOR_PLAY_SECONDS = 3600;

    /** The id number each game user was certified with. */
    public final Map<String, String> certified = new ConcurrentHashMap<>();
    /** When each minor's play time ends (epoch millis). */
    public final Map<String, Long> playUntil = new ConcurrentHashMap<>();
    /** How each game user is reminded (0 none, 1 toast, 2 dialog); 2 by default. */
    public final Map<String, Integer> remindType = new ConcurrentHashMap<>();
    /** Every id number submitted, in order. */
    public final List<String> submitted = new ArrayList<>();

    @Override
    public void install(GameServerStandIn server) {
        server.on("POST", "/game/user/certification", call -> {
            String gameId = call.gameId();
            String name = call.param("name");
            String id = call.param("idNumber");
            synchronized (submitted) {
                submitted.add(id);
            }
            if (gameId == null) {
                return GameServerStandIn.result(-10009, "error_msg", "not logged in");
            }
            LocalDate birth = birthDate(id);
            if (name == null || name.trim().isEmpty() || birth == null) {
                return GameServerStandIn.result(2, "error_msg", "name and id number do not match");
            }
            certified.put(gameId, id);
            if (!adult(birth)) {
                playUntil.putIfAbsent(gameId, System.currentTimeMillis() + MINOR_PLAY_SECONDS * 1000);
            }
            return GameServerStandIn.ok();
        });
        server.on("GET", "/game/user-status", call -> {
            String gameId = call.cookies.get("game_id");
            if (gameId == null || gameId.isEmpty()) {
                return GameServerStandIn.result(-10009, "error_msg", "not logged in");
            }
            return GameServerStandIn.ok("status", 0, "banned", false, "type", call.param("type"),
                    "addictionInfo", addictionInfo(gameId));
        });
    }

    /** The anti-addiction state of a game user, as the user status (and a minor's login) gives it. */
    Map<String, Object> addictionInfo(String gameId) {
        Map<String, Object> info = new LinkedHashMap<>();
        Long until = playUntil.get(gameId);
        long left = until == null ? 0 : (until - System.currentTimeMillis() + 999) / 1000;
        info.put("status", until == null ? 0 : left > 0 ? 1 : 2);
        info.put("leftInterval", Math.max(left, 0));
        info.put("remindType", until == null ? 0 : remindType.getOrDefault(gameId, 2));
        info.put("message", until == null ? "" : left > 0
                ? "今日剩余游戏时间" + left + "秒" : "今日游戏时间已用完");
        return info;
    }

    /** Whether one born on that date is 18 or older today. */
    static boolean adult(LocalDate birth) {
        return Period.between(birth, LocalDate.now()).getYears() >= 18;
    }

    /** The birth date of a well-formed id number (18 with its check digit, or 15 digits), else null. */
    static LocalDate birthDate(String id) {
        String date;
        if (id != null && id.matches("\\d{17}[0-9X]")) {
            int sum = 0;
            for (int i = 0; i < 17; i++) {
                sum += (id.charAt(i) - '0') * WEIGHTS[i];
            }
            if (CHECK_CHARS.charAt(sum % 11) != id.charAt(17)) {
                return null;
            }
            date = id.substring(6, 14);
        } else if (id != null && id.matches("\\d{15}")) {
            date = "19" + id.substring(6, 12);
        } else {
            return null;
        }
        try {
            LocalDate birth = LocalDate.parse(date, DateTimeFormatter.BASIC_ISO_DATE);
            return birth.isAfter(LocalDate.now()) ? null : birth;
        } catch (RuntimeException e) {
            return null;
        }
    }
}
