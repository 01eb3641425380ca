/*
 * The game server stand-in's terms servers: the game's terms (list and pages) and each player's
 * agreements, the location (LBS) agreement, the buy-limit level with its confirmation page, the
 * COPPA parent e-mail page and the mobile self-certification page. State is kept in memory; an
 * operator (here the tests) may set a player's buy-limit level with setBuyLimitLevel().
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class TosRoutes {
    private static final long BUY_LIMIT_VALIDITY_MILLIS = 30L * 24 * 60 * 60 * 1000;
    private static final String[][] TERMS = {
        {"TERMS", "Terms of Service", "true"},
        {"PRIVACY", "Privacy Policy", "true"},
        {"LBS", "Location Terms", "false"},
    };

    /** Each player's agreements (terms code to true or false) and buy-limit level {level, expiration}. */
    private static final Map<String, JSONObject> agreements = new HashMap<String, JSONObject>();
    private static final Map<String, long[]> buyLimitLevels = new HashMap<String, long[]>();

    private static GameServer server;

    static void register(GameServer s) {
        server = s;
        s.url("termsUrl", "/terms");
        s.url("termsOfServiceUrl", "/terms/page/TERMS");
        s.url("privacyPolicyUrl", "/terms/page/PRIVACY");
        s.url("lbsTermsUrl", "/terms/page/LBS");
        s.url("agreementUrl", "/terms/lbs");
        s.url("useBuyLimit", "true");
        s.url("buyLimitUrl", "/buylimit");
        s.url("buyLimitCountries", "KR");
        s.url("coppaUrl", "/coppa");
        s.url("selfCertificationUrl", "/selfcert");
        s.route("/terms/list", TosRoutes::list);
        s.route("/terms/page/", request -> GameServer.page(request.path.substring("/terms/page/".length()), ""));
        s.route("/terms/agreements", TosRoutes::postAgreements);
        s.route("/terms/agreement", TosRoutes::agreement);
        s.route("/terms/lbs", TosRoutes::lbs);
        s.route("/buylimit/level", TosRoutes::buyLimitLevel);
        s.route("/buylimit/buylimit", TosRoutes::buyLimitPage);
        s.route("/buylimit/confirm", TosRoutes::buyLimitConfirm);
        s.route("/coppa/email", TosRoutes::coppaEmail);
        s.route("/selfcert/s3/mobileSelfAuth", TosRoutes::selfCertification);
        s.route("/selfcert/catchMobileSelfAuth", request -> GameServer.page("Self-certification", ""));
    }

    public static synchronized void clear() {
        agreements.clear();
        buyLimitLevels.clear();
    }

    /** The player's buy-limit level as the confirmation page would set it. */
    public static synchronized void setBuyLimitLevel(String playerId, int level, long expiration) {
        buyLimitLevels.put(playerId, new long[] {level, expiration});
    }

    /** A page that goes on to the location at once. */
    private static GameServer.Response redirect(String location) {
        return new GameServer.Response(200, "text/html", "<html><head><meta http-equiv=\"refresh\" content=\"0;url=" + location + "\"></head></html>");
    }

    /** The player of the request's playerId in its game, signed in or not (agreements are sent again later). */
    private static GameServer.Player player(GameServer.Request request) {
        GameServer.Player player = server.players.get(request.param("playerId"));
        return player != null && player.gameCode.equals(request.param("gameCode")) ? player : null;
    }

    private static GameServer.Response list(GameServer.Request request) throws Exception {
        JSONArray terms = new JSONArray();
        for (String[] item : TERMS) {
            terms.put(new JSONObject().put("termsCode", item[0]).put("title", item[1])
                    .put("url", server.getUrl() + "/terms/page/" + item[0]).put("required", Boolean.parseBoolean(item[2])));
        }
        return GameServer.ok(new JSONObject().put("terms", terms));
    }

    private static synchronized GameServer.Response postAgreements(GameServer.Request request) throws Exception {
        GameServer.Player player = player(request);
        if (player == null)
            return GameServer.error(401, 401, "Unknown player");
        JSONObject posted = new JSONObject(request.param("agreements"));
        JSONObject stored = agreements.containsKey(player.playerId) ? agreements.get(player.playerId) : new JSONObject();
        for (Iterator<String> codes = posted.keys(); codes.hasNext(); ) {
            String code = codes.next();
            stored.put(code, posted.getBoolean(code));
        }
        agreements.put(player.playerId, stored);
        return GameServer.ok(new JSONObject());
    }

    /** {agreement: true|false}, without it when the player has none for the terms code. */
    private static synchronized GameServer.Response agreement(GameServer.Request request) throws Exception {
        GameServer.Player player = player(request);
        if (player == null)
            return GameServer.error(401, 401, "Unknown player");
        JSONObject stored = agreements.get(player.playerId);
        String code = request.param("termsCode");
        JSONObject answer = new JSONObject();
        if (stored != null && stored.has(code))
            answer.put("agreement", stored.getBoolean(code));
        return GameServer.ok(answer);
    }

    private static synchronized GameServer.Response lbs(GameServer.Request request) throws Exception {
        GameServer.Player player = server.signedIn(request);
        if (player == null)
            return GameServer.error(401, 401, "Not signed in");
        if (!agreements.containsKey(player.playerId))
            agreements.put(player.playerId, new JSONObject());
        agreements.get(player.playerId).put("LBS", true);
        return GameServer.ok(new JSONObject());
    }

    /** resultCode 200 with {userLevel, expiration (ms)}, 1000 when the player has confirmed no level. */
    private static synchronized GameServer.Response buyLimitLevel(GameServer.Request request) throws Exception {
        if (player(request) == null)
            return GameServer.error(401, 401, "Unknown player");
        long[] level = buyLimitLevels.get(request.param("playerId"));
        if (level == null)
            return GameServer.ok(new JSONObject().put("resultCode", 1000));
        return GameServer.ok(new JSONObject().put("resultCode", 200)
                .put("resultData", new JSONObject().put("userLevel", level[0]).put("expiration", level[1])));
    }

    /** The age confirmation page: one link a level (0: 20 or older, 1: under 16, 2: 16 to 20). */
    private static GameServer.Response buyLimitPage(GameServer.Request request) {
        StringBuilder links = new StringBuilder();
        for (int level = 0; level <= 2; level++) {
            links.append("<a href=\"/buylimit/confirm?gameCode=").append(request.param("gameCode")).append("&playerId=")
                    .append(request.param("playerId")).append("&gameToken=").append(request.param("gameToken"))
                    .append("&level=").append(level).append("\">").append(level).append("</a> ");
        }
        return GameServer.page("Age confirmation", links.toString());
    }

    private static synchronized GameServer.Response buyLimitConfirm(GameServer.Request request) throws Exception {
        GameServer.Player player = server.signedIn(request);
        if (player == null)
            return GameServer.error(401, 401, "Not signed in");
        long expiration = System.currentTimeMillis() + BUY_LIMIT_VALIDITY_MILLIS;
        int level = Integer.parseInt(request.param("level"));
        setBuyLimitLevel(player.playerId, level, expiration);
        return redirect("nm" + player.gameCode + "://nmwebview/buylimit?level=" + level + "&expire=" + expiration);
    }

    /** The parent e-mail form; once a parent's address is sent, the parent counts as agreeing. */
    private static GameServer.Response coppaEmail(GameServer.Request request) {
        if (request.param("parentEmail") == null || !request.param("parentEmail").contains("@")) {
            return GameServer.page("Parent e-mail", "<form method=\"post\"><input type=\"hidden\" name=\"gameCode\" value=\"" + request.param("gameCode")
                    + "\"><input name=\"parentEmail\" type=\"email\"><input type=\"submit\"></form>");
        }
        return redirect("nm" + request.param("gameCode") + "://nmwebview/coppa?status=4");
    }

    private static GameServer.Response selfCertification(GameServer.Request request) {
        if (server.signedIn(request) == null)
            return redirect(server.getUrl() + "/selfcert/catchMobileSelfAuthError");
        return GameServer.page("Self-certification", "<a href=\"/selfcert/catchMobileSelfAuthComplete\">OK</a> <a href=\"/selfcert/catchMobileSelfAuthError\">Cancel</a>");
    }
}
