/*
 * The game server stand-in's game guide server for the SDK's GameGuide kit (under gameGuideUrl):
 * each game's guide page (/{gameCode}), and its contents, which the game's operator (here the
 * tests and the example) writes and deletes with put() and delete(), each change numbered by a
 * version: /api/1/contentslist lists what changed since the version the caller has (c created,
 * u updated, d deleted; everything when the caller's guide locale is another), and
 * /api/1/contents/{gameCode}/{detailId} gives a content.
 */
package gameserver;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class GuideRoutes {
    /** A content: the versions that created and last changed it, its text (null once deleted). */
    private static class Content {
        long created;
        long changed;
        String text;
    }

    private static final Map<String, Map<String, Content>> guides = new HashMap<String, Map<String, Content>>();
    private static long version;

    static void register(GameServer server) {
        server.url("gameGuideUrl", "/guide");
        server.route("/guide/", request -> GameServer.page("Game guide", "<div id='guide'></div>"));
        server.route("/guide/api/1/contentslist", GuideRoutes::list);
        server.route("/guide/api/1/contents/", GuideRoutes::content);
    }

    public static synchronized void put(String gameCode, String detailId, String text) {
        Map<String, Content> guide = guides.get(gameCode);
        if (guide == null)
            guides.put(gameCode, guide = new LinkedHashMap<String, Content>());
        Content content = guide.get(detailId);
        if (content == null || content.text == null) {
            guide.put(detailId, content = new Content());
            content.created = version + 1;
        }
        content.changed = ++version;
        content.text = text;
    }

    public static synchronized void delete(String gameCode, String detailId) {
        Content content = guides.containsKey(gameCode) ? guides.get(gameCode).get(detailId) : null;
        if (content != null) {
            content.changed = ++version;
            content.text = null;
        }
    }

    public static synchronized void clear() {
        guides.clear();
    }

    private static synchronized GameServer.Response list(GameServer.Request request) throws Exception {
        String locale = request.param("locale");
        long since = locale.equals(request.param("guideLocale")) ? Long.parseLong(request.param("version")) : 0;
        String gameCode = request.param("gameCode");
        JSONArray list = new JSONArray();
        Map<String, Content> guide = guides.containsKey(gameCode) ? guides.get(gameCode) : new HashMap<String, Content>();
        for (Map.Entry<String, Content> entry : guide.entrySet()) {
            Content content = entry.getValue();
            if (content.changed <= since || (content.text == null && content.created > since))
                continue;
            list.put(new JSONObject().put("detailId", entry.getKey()).put("status", content.text == null ? "d" : content.created > since ? "c" : "u")
                    .put("contentsEditorPath", GameServer.get().getUrl() + "/guide/api/1/contents/" + gameCode + "/" + entry.getKey()));
        }
        return GameServer.ok(new JSONObject().put("guideLocale", locale).put("updateVersion", version).put("list", list));
    }

    private static synchronized GameServer.Response content(GameServer.Request request) throws Exception {
        String[] parts = request.path.split("/");
        Content content = parts.length == 7 && guides.containsKey(parts[5]) ? guides.get(parts[5]).get(parts[6]) : null;
        if (content == null || content.text == null)
            return GameServer.error(404, 404, "No content : " + request.path);
        return new GameServer.Response(200, "text/plain; charset=utf-8", content.text);
    }
}
