/*
 * The game server stand-in's notice board: each game's notices, kept in memory and posted by the
 * game's operator (here the tests and the example, through post()), their count for the SDK's
 * Notice kit (under webviewUrl) and the notice list page that its dialog shows (under noticeUrl),
 * plus the skipCount setting: how many sign-ins of a player skip the intro notice.
 */
package gameserver;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoticeRoutes {
    /** Each game's notice titles by game code; a notice's sequence number is its place from 1. */
    private static final Map<String, List<String>> notices = new HashMap<String, List<String>>();

    static void register(GameServer server) {
        server.url("noticeUrl", "/notice");
        server.url("webviewUrl", "/webview");
        server.url("skipCount", "3");
        server.route("/webview/notice/count", NoticeRoutes::count);
        server.route("/notice/", NoticeRoutes::list);
    }

    /** Posts a notice for the game; answers its sequence number. */
    public static synchronized int post(String gameCode, String title) {
        List<String> list = notices.get(gameCode);
        if (list == null)
            notices.put(gameCode, list = new ArrayList<String>());
        list.add(title);
        return list.size();
    }

    public static synchronized void clear() {
        notices.clear();
    }

    private static synchronized List<String> of(String gameCode) {
        List<String> list = notices.get(gameCode);
        return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
    }

    /** {totalCount, rtnCode}: rtnCode 0 with notices, -1 with none, -3 without a game code. */
    private static GameServer.Response count(GameServer.Request request) throws Exception {
        String gameCode = request.param("gameCode");
        if (gameCode == null || gameCode.isEmpty())
            return GameServer.ok(new JSONObject().put("totalCount", 0).put("rtnCode", -3));
        int count = of(gameCode).size();
        return GameServer.ok(new JSONObject().put("totalCount", count).put("rtnCode", count > 0 ? 0 : -1));
    }

    /** GET /notice/{gameCode}/list[?newSeqs=1,2]: the notices, newest first, the new ones marked. */
    private static GameServer.Response list(GameServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        if (parts.length != 4 || !"list".equals(parts[3]))
            return GameServer.error(404, 404, "No notice page : " + request.path);
        List<String> newSeqs = Arrays.asList(String.valueOf(request.param("newSeqs")).split(","));
        List<String> list = of(parts[2]);
        StringBuilder html = new StringBuilder("<ul>");
        for (int seq = list.size(); seq > 0; seq--) {
            html.append("<li>").append(newSeqs.contains(String.valueOf(seq)) ? "[NEW] " : "")
                    .append(GameServer.escape(list.get(seq - 1))).append("</li>");
        }
        return GameServer.page("Notice", html.append("</ul>").toString());
    }
}
