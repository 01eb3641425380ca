/*
 * The game server stand-in's session routes: the gateway (URL map, region, country, caller's
 * address), sign-in (a new player per new device, a new game token each time, cipher keys), OTP
 * issue/info/copy with the failed-entry limit, platform logs and other games' info.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

public class SessionRoutes {
    /** Failed OTP entries allowed before entry is locked for LOCK_MILLIS. */
    static final int OTP_FAIL_LIMIT = 5;
    static final long LOCK_MILLIS = 10 * 60 * 1000;

    private static final SecureRandom random = new SecureRandom();

    private final GameServer server;
    private final Map<String, Otp> otps = new HashMap<String, Otp>();
    /** Per player: failed OTP entries, when entry opens again, and who copied it by OTP. */
    private final Map<String, int[]> failCounts = new HashMap<String, int[]>();
    private final Map<String, Long> lockedUntil = new HashMap<String, Long>();
    private final Map<String, List<JSONObject>> histories = new HashMap<String, List<JSONObject>>();

    private static class Otp {
        String playerId;
        String gameCode;
        long expires;
    }

    static void register(GameServer server) {
        SessionRoutes routes = new SessionRoutes(server);
        server.url("authUrl", "/auth");
        server.url("platformLogUrl", "/log");
        server.url("gameInfoUrl", "/gameInfo");
        server.route("/gateway", routes::gateway);
        server.route("/auth/signIn", routes::signIn);
        server.route("/auth/otp/issue", routes::issueOtp);
        server.route("/auth/otp/info", request -> routes.useOtp(request, false));
        server.route("/auth/otp/copy", request -> routes.useOtp(request, true));
        server.route("/log", request -> {
            server.logs.add(request.json());
            return GameServer.ok(new JSONObject());
        });
        server.route("/gameInfo", routes::gameInfo);
    }

    private SessionRoutes(GameServer server) {
        this.server = server;
    }

    static String country(GameServer.Request request) {
        String country = request.param("country");
        return country == null || country.isEmpty() ? "US" : country.toUpperCase(Locale.US);
    }

    private static String region(String country) {
        return "KR".equals(country) ? "KR" : "GLOBAL";
    }

    private GameServer.Response gateway(GameServer.Request request) throws Exception {
        String gameCode = request.param("gameCode");
        if (gameCode == null || gameCode.isEmpty())
            return GameServer.error(400, 1000, "gameCode is empty");
        server.games.put(gameCode, new JSONObject().put("gameCode", gameCode).put("gameName", request.param("gameName"))
                .put("packageName", request.param("packageName")).put("marketUrl", "market://details?id=" + request.param("packageName")));
        String country = country(request);
        return GameServer.ok(new JSONObject().put("constants", server.urlMap()).put("region", region(country))
                .put("countryCode", country).put("ipAddress", request.remoteAddress));
    }

    private synchronized GameServer.Response signIn(GameServer.Request request) throws Exception {
        String gameCode = request.param("gameCode");
        String deviceKey = request.param("deviceKey");
        if (gameCode == null || deviceKey == null || deviceKey.isEmpty())
            return GameServer.error(400, 1000, "gameCode or deviceKey is empty");
        GameServer.Player player = server.devicePlayer(gameCode, deviceKey);
        if (player == null)
            player = newPlayer(server, gameCode, country(request));
        return GameServer.ok(server.signIn(player, deviceKey));
    }

    /** A new player of the game, with its region and cipher keys. */
    static GameServer.Player newPlayer(GameServer server, String gameCode, String country) throws Exception {
        GameServer.Player player = new GameServer.Player(UUID.randomUUID().toString().replace("-", "").substring(0, 16).toUpperCase(Locale.US), gameCode);
        player.region = region(country);
        player.joinedCountryCode = country;
        player.ciphers.put("RC4_40", new JSONObject().put("secretKey", randomText(5)));
        player.ciphers.put("AES_128_CBC", new JSONObject().put("secretKey", randomText(16)).put("aesInitialVector", randomText(16)));
        server.players.put(player.playerId, player);
        return player;
    }

    private static String randomText(int length) {
        String chars = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < length; i++)
            text.append(chars.charAt(random.nextInt(chars.length())));
        return text.toString();
    }

    private synchronized GameServer.Response issueOtp(GameServer.Request request) throws Exception {
        GameServer.Player player = server.requireSignedIn(request);
        int length = Integer.parseInt(request.param("otpLength"));
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++)
            code.append(random.nextInt(10));
        Otp otp = new Otp();
        otp.playerId = player.playerId;
        otp.gameCode = player.gameCode;
        otp.expires = System.currentTimeMillis() + Long.parseLong(request.param("otpLifeCycle")) * 1000;
        otps.put(code.toString(), otp);
        long since = System.currentTimeMillis() - Long.parseLong(request.param("otpHistoryPeriod")) * 24 * 3600 * 1000;
        return GameServer.ok(new JSONObject().put("otp", code.toString()).put("histories", histories(player.playerId, since)));
    }

    private JSONArray histories(String playerId, long since) throws Exception {
        JSONArray array = new JSONArray();
        List<JSONObject> list = histories.get(playerId);
        for (int i = 0; list != null && i < list.size(); i++) {
            if (list.get(i).getLong("time") >= since)
                array.put(list.get(i));
        }
        return array;
    }

    /**
     * OTP info (copy false) and OTP copy (copy true). A wrong or expired code counts a failure for
     * the asking player; at OTP_FAIL_LIMIT entry is locked until the retry time it answers.
     */
    private synchronized GameServer.Response useOtp(GameServer.Request request, boolean copy) throws Exception {
        GameServer.Player player = server.requireSignedIn(request);
        int[] failCount = failCounts.get(player.playerId);
        if (failCount == null)
            failCounts.put(player.playerId, failCount = new int[1]);
        Long locked = lockedUntil.get(player.playerId);
        long now = System.currentTimeMillis();
        if (locked != null && locked > now)
            return restricted(403, 2002, "OTP entry is locked", failCount[0], locked);

        Otp otp = otps.get(request.param("otp"));
        if (otp == null || otp.expires < now || !otp.gameCode.equals(player.gameCode)) {
            failCount[0]++;
            if (failCount[0] >= OTP_FAIL_LIMIT)
                lockedUntil.put(player.playerId, now + LOCK_MILLIS);
            return restricted(400, 2001, "Invalid OTP", failCount[0], lockedUntil.get(player.playerId));
        }
        failCount[0] = 0;
        GameServer.Player owner = server.players.get(otp.playerId);
        if (!copy) {
            JSONObject info = new JSONObject().put("otp", request.param("otp")).put("playerId", owner.playerId)
                    .put("region", owner.region).put("histories", histories(owner.playerId, 0));
            return GameServer.ok(new JSONObject().put("otpInfo", info).put("failCount", 0).put("retryDateTime", ""));
        }
        otps.remove(request.param("otp"));
        JSONObject answer = server.signIn(owner, request.param("deviceKey"));
        List<JSONObject> list = histories.get(owner.playerId);
        if (list == null)
            histories.put(owner.playerId, list = new ArrayList<JSONObject>());
        list.add(new JSONObject().put("gameCode", player.gameCode).put("playerId", player.playerId).put("creationDate", format(now)).put("time", now));
        return GameServer.ok(answer.put("failCount", 0).put("retryDateTime", ""));
    }

    private static GameServer.Response restricted(int status, int errorCode, String message, int failCount, Long retry) throws Exception {
        JSONObject body = new JSONObject().put("errorCode", errorCode).put("errorMessage", message)
                .put("failCount", failCount).put("retryDateTime", retry == null ? "" : format(retry));
        return new GameServer.Response(status, "application/json", body.toString());
    }

    private static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    private GameServer.Response gameInfo(GameServer.Request request) throws Exception {
        JSONObject game = server.games.get(request.param("gameCode"));
        return game == null ? GameServer.error(404, 3001, "Unknown game : " + request.param("gameCode")) : GameServer.ok(new JSONObject(game.toString()));
    }
}
