/*
 * The game server stand-in's promotion server for the SDK's Promotion kit: each game's promotion
 * popups, which the game's operator (here the tests and the example) posts with post(), listed in
 * the answer of marblePopUrl (ExitRoutes, as webView); an image popup's page
 * (/promotion/html/{seq}.html: a linked image) and a web popup's page (/promotion/page/{seq}); and
 * the attribution server (attributionUrl), which keeps each click on a cross promotion
 * (/ver1/app/click) in clicks.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class PromotionRoutes {
    private static final List<JSONObject> popups = new ArrayList<JSONObject>();
    /** The attribution clicks received: their query parameters. */
    public static final List<JSONObject> clicks = Collections.synchronizedList(new ArrayList<JSONObject>());

    static void register(GameServer server) {
        server.url("attributionUrl", "/attribution");
        server.route("/promotion/html/", PromotionRoutes::page);
        server.route("/promotion/page/", PromotionRoutes::page);
        server.route("/attribution/ver1/app/click", request -> {
            clicks.add(new JSONObject(request.params));
            return GameServer.ok(new JSONObject());
        });
    }

    /**
     * A popup at the location: an image ("0") or a web page ("1"); priority 0 is a cross promotion
     * of targetGameCode with its ad key. Answers its sequence number.
     */
    public static synchronized int post(String gameCode, int location, String type, int priority, String todayEnableFlag, int adKey, String targetGameCode) throws Exception {
        int seq = popups.size() + 1;
        String path = "0".equals(type) ? "/promotion/html/" + seq + ".html" : "/promotion/page/" + seq;
        popups.add(new JSONObject().put("gameCode", gameCode).put("seq", seq).put("webViewLoc", location).put("webViewTypeCd", type)
                .put("priority", priority).put("todayEnableFlag", todayEnableFlag).put("adKey", adKey).put("targetGameCode", targetGameCode)
                .put("fileUrl", GameServer.get().getUrl() + path)
                .put("segmentInfo", new JSONObject().put("csId", seq).put("hId", seq).put("sId", seq)));
        return seq;
    }

    public static synchronized void clear() {
        popups.clear();
        clicks.clear();
    }

    /** The game's popups, as marblePopUrl answers them. */
    static synchronized JSONObject webView(String gameCode) throws Exception {
        JSONArray webViews = new JSONArray();
        for (JSONObject popup : popups) {
            if (popup.getString("gameCode").equals(gameCode))
                webViews.put(popup);
        }
        return new JSONObject().put("webViews", webViews);
    }

    /** An image popup links its image to the promoted game's store page; a web popup is a page. */
    private static synchronized GameServer.Response page(GameServer.Request request) throws Exception {
        int seq = Integer.parseInt(request.path.replaceAll("\\D", ""));
        if (seq < 1 || seq > popups.size())
            return GameServer.error(404, 404, "No popup : " + request.path);
        JSONObject popup = popups.get(seq - 1);
        String body = request.path.startsWith("/promotion/html/")
                ? "<a href=\"market://details?id=" + popup.optString("targetGameCode") + "\"><img src=\"" + CalendarRoutes.image("promotion" + seq) + "\"></a>"
                : "<p>Promotion " + seq + "</p>";
        return GameServer.page("Promotion", body);
    }
}
